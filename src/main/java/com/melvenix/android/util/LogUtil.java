package com.melvenix.android.util;

import android.util.Log;

public class LogUtil {

    public static void logError(String msg) {
        Log.e("LogUtil", msg);
    }

    public static void traceEvent(String event, String value) {
        Log.i("LogUtil", event + ": " + value);
    }
}
