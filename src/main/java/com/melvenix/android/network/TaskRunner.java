/*
 * execute runs a task's run method on a cached thread pool, then posts onSuccess or onFail to the
 * main thread, passing the same object. Only an AbsException thrown by run reaches onFail.
 */
package com.melvenix.android.network;

import android.os.Handler;
import android.os.Looper;

import com.melvenix.android.network.exception.AbsException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台执行任务，结果回到主线程
 */
public class TaskRunner {

    /**
     * The cached pool starts a new thread whenever none is idle, so tasks don't queue behind one
     * another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Task {
        void run(Object object) throws AbsException;

        void onSuccess(Object object);

        void onFail(Object object, AbsException e);
    }

    public static void execute(final Object object, final Task task) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run(object);
                    // onSuccess is posted only after run returns without throwing.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onSuccess(object);
                        }
                    });
                } catch (final AbsException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            task.onFail(object, e);
                        }
                    });
                }
            }
        });
    }
}
