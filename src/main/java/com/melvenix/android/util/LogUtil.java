package com.melvenix.android.util;

import android.util.Log;

public class LogUtil {

    public static void logError(String msg) {
        Log.e("LogUtil", msg);
    }
}
