/*
 * Lazily creates one shared cached thread pool, with both static methods locking the class so
 * creation and shutdown cannot interleave.
 */
package com.amap.api.col.trace;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's worker pool. After shutdown, the next getInstance starts a new pool.
 */
public class TraceThreadPool {
    private static TraceThreadPool instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized TraceThreadPool getInstance() {
        if (instance == null) {
            instance = new TraceThreadPool();
        }
        return instance;
    }

    public void execute(Runnable task) {
        // A caller still holding an instance after shutdown() hands tasks to a stopped executor,
        // which rejects them.
        executor.execute(task);
    }

    public static synchronized void shutdown() {
        if (instance != null) {
            instance.executor.shutdown();
            instance = null;
        }
    }
}
