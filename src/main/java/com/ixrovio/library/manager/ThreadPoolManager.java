/*
 * Lazily builds one process-wide instance that holds a fixed-size executor. Callers pass Runnables
 * to execute, and jobs wait in the executor's queue while every thread is busy.
 */
package com.ixrovio.library.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for short background jobs (settings fetch, geocoding).
 */
public class ThreadPoolManager {

    private ExecutorService mExecutor;

    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance without
     * taking the lock on every call.
     */
    private static volatile ThreadPoolManager mInstance;

    public static ThreadPoolManager getInstance() {
        if (mInstance == null) {
            synchronized (ThreadPoolManager.class) {
                if (mInstance == null) {
                    mInstance = new ThreadPoolManager();
                }
            }
        }
        return mInstance;
    }

    private ThreadPoolManager() {
        // The thread count is the number of cores plus one, for example 9 threads on an 8-core
        // device; nothing here shuts the pool down.
        mExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
