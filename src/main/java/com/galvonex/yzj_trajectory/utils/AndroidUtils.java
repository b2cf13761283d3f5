package com.galvonex.yzj_trajectory.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

public class AndroidUtils {

    /**
     * True only if every listed permission is granted, and true for an empty list. Below API 23
     * permissions are granted at install.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(context, permission) ==
                    PackageManager.PERMISSION_GRANTED;
            if (!granted) return false;
        }
        return true;
    }

    /**
     * 判断当前系统的定位功能是不是打开
     */
    public static boolean isSystemLocationEnabled(Context context) {
        // True when either the GPS or the network provider is enabled.
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }
}
