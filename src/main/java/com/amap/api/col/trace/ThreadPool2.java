package com.amap.api.col.trace;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's worker pool. After shutdown, the next getInstance starts a new pool.
 */
public class ThreadPool2 {
    private static ThreadPool2 instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized ThreadPool2 getInstance() {
        if (instance == null) {
            instance = new ThreadPool2();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public static synchronized void shutdown() {
        if (instance != null) {
            instance.executor.shutdown();
            instance = null;
        }
    }
}
