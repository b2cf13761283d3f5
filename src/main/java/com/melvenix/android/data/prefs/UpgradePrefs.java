/*
 * Stores each completed upgrade marker as true in upgrade_prefs; an unknown marker reads as false.
 * markUpgraded uses apply, so the write is asynchronous.
 */
package com.melvenix.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenix.android.config.MelvenixApplication;

/**
 * 记录已完成的升级标记
 */
public class UpgradePrefs {

    private static SharedPreferences prefs() {
        return MelvenixApplication.getContext().getSharedPreferences("upgrade_prefs", Context.MODE_PRIVATE);
    }

    public static boolean isUpgraded(String marker) {
        return prefs().getBoolean(marker, false);
    }

    public static void markUpgraded(String marker) {
        prefs().edit().putBoolean(marker, true).apply();
    }
}
