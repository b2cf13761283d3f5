/*
 * Holds one cached thread pool for the whole process, whose threads are created on demand and
 * reused.
 */
package com.galvonex.imsdk.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImExecutors {

    private static final ExecutorService IO = Executors.newCachedThreadPool();

    public static ExecutorService getIoExecutor() {
        return IO;
    }
}
