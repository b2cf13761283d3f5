/*
 * Helpers that work through the application context: reading string resources, reading the app's
 * own version code, and copying plain text to the clipboard.
 */
package com.melvenix.android.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.melvenix.android.config.MelvenixApplication;

public class ClipboardUtils {

    public static String getString(int resId) {
        return MelvenixApplication.getContext().getString(resId);
    }

    public static int getVersionCode() {
        Context context = MelvenixApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception must be handled even though the app is looking up its own
            // package, and 0 is returned in that case.
            return 0;
        }
    }

    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses a null label, and the new clip replaces whatever was on the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static String formatString(int resId, Object... args) {
        return MelvenixApplication.getContext().getString(resId, args);
    }
}
