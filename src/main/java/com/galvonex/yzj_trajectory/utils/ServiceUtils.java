/*
 * Reports whether any running service's class name contains either of two texts. Matching is by
 * substring, so any class whose name includes one counts, and the first match returns true.
 */
package com.galvonex.yzj_trajectory.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class ServiceUtils {
    public static boolean checkService(Context context) {

        Log.e("ServiceUtils", "checkService");
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().contains("TrajectoryLocationService") || service.service.getClassName().contains
                    ("DateTimeChangeService")) {
                return true;
            }
        }
        return false;
    }
}
