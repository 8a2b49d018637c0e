/*
 * Keeps at most one pending run of the task on the looper; release ends its use for good.
 */
package com.amap.location.engine.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task once on the looper after a delay, unless cancelled first.
 */
public class TimeoutScheduler {
    private Handler handler;
    private final Runnable task;

    public TimeoutScheduler(Looper looper, Runnable task) {
        this.handler = new Handler(looper);
        this.task = task;
    }

    public synchronized void schedule(long ms) {
        if (handler != null) {
            // Dropping the pending run first makes a new schedule restart the delay instead of
            // running the task twice.
            handler.removeCallbacks(task);
            handler.postDelayed(task, ms);
        }
    }

    public synchronized void cancel() {
        if (handler != null) {
            handler.removeCallbacks(task);
        }
    }

    public synchronized void release() {
        cancel();
        // With no handler, later schedule and cancel calls do nothing.
        handler = null;
    }
}
