package com.melvenix.android.util;

import android.util.Log;

public class UsageTracker {

    public static void trackEvent(int event) {
        Log.i("UsageTracker", "event " + event);
    }
}
