package com.melvenix.android.util;

import com.melvenix.android.config.MelvenixApplication;

public class ResourceStrings {

    public static String getString(int resId) {
        return MelvenixApplication.getContext().getString(resId);
    }
}
