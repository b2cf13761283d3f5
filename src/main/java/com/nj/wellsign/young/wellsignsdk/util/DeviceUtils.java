package com.nj.wellsign.young.wellsignsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

public class DeviceUtils {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** Models whose image handling can't crop; none is known. */
    public static boolean isUnsupportedModel() {
        return false;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean copyFile(String src, String dest) {
        return FileUtils2.copyFile(src, dest);
    }
}
