/*
 * Shows short and long toasts. Only showToast posts to the main thread, so show and showMessage
 * must be called on it.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * May be called from any thread: the toast shows on the main thread.
     */
    public static void showToast(final Context context, final int resId) {
        // Each call makes a handler on the main looper, and the context stays referenced until the
        // runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
