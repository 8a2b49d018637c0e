/*
 * One shared cached pool runs each task handed to execute on a background thread; it starts
 * threads as needed, reuses idle ones and sets no upper bound.
 */
package com.autonavi.utils.os;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread.
 */
public class ThreadPool {
    private static final ThreadPool sDefaultPool = new ThreadPool(Executors.newCachedThreadPool());

    private final ExecutorService mExecutor;

    private ThreadPool(ExecutorService executor) {
        mExecutor = executor;
    }

    public static ThreadPool defaultPool() {
        return sDefaultPool;
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }
}
