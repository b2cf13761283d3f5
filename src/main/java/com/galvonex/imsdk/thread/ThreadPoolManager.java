package com.galvonex.imsdk.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool for work kept off the main thread (local database writes).
 */
public class ThreadPoolManager {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
