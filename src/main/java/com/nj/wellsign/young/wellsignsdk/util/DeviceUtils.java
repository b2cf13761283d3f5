/*
 * Device and unit helpers: ids, screen class, app label, dp-to-pixel conversion and a camera
 * check. Several methods only forward to another: dp2px and toPx to dpToPx, isPad to isTablet,
 * copyFile to FileUtils2.copyFile.
 */
package com.nj.wellsign.young.wellsignsdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

public class DeviceUtils {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isTablet(Context context) {
        // Masking screenLayout leaves only the size class; large and extra-large both pass, since
        // their constants are above small and normal.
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
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10dp at
        // density 2.75 is 27.5, plus 0.5 truncates to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean copyFile(String src, String dest) {
        return FileUtils2.copyFile(src, dest);
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    /** A new id for a metadata record. */
    public static String generateId() {
        // A random UUID's 36 characters minus its four hyphens leave 32 hex digits.
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    public static float min(java.util.List<Float> values) {
        // Collections.min and max throw on an empty list.
        return java.util.Collections.min(values);
    }

    public static float max(java.util.List<Float> values) {
        return java.util.Collections.max(values);
    }

    /** The folder name of the logged-in account under the SDK folder. */
    public static String getAccountDir(Context context) {
        String user = PreferenceUtil.getString(context, "wellsign_user_id");
        // An unset or empty stored user id falls back to the folder name "default".
        return StringUtils.isEmpty(user) ? "default" : user;
    }

    /** Whether the app may use the camera: opening it fails while the camera permission is denied. */
    public static boolean checkCameraPermission() {
        try {
            // The camera is opened and released at once; a null result still counts as allowed,
            // and only a RuntimeException from open gives false.
            android.hardware.Camera camera = android.hardware.Camera.open();
            if (camera != null) {
                camera.release();
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
