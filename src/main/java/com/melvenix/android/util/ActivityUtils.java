/*
 * Tells whether a context is an activity that is finishing or destroyed; any other context gives
 * false.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;

public class ActivityUtils {

    public static boolean isActivityFinishing(Context context) {
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
