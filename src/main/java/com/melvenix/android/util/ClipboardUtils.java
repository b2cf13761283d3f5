package com.melvenix.android.util;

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
            return 0;
        }
    }
}
