/*
 * Static accessors over the private preferences file app_prefs: flags for old-shortcut deletion,
 * token migration and per-version markers, plus long values. Every write uses apply, so it is
 * saved asynchronously.
 */
package com.melvenix.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenix.android.config.MelvenixApplication;

public class AppPrefs {

    private static SharedPreferences prefs() {
        return MelvenixApplication.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void setOldShortcutDeleted(boolean deleted) {
        prefs().edit().putBoolean("isDelete_oldShortCut", deleted).apply();
    }

    public static boolean isTokenMigrated() {
        return prefs().getBoolean("token_migrated", false);
    }

    public static void setTokenMigrated(boolean migrated) {
        prefs().edit().putBoolean("token_migrated", migrated).apply();
    }

    public static void setVersionFlag(String version) {
        // There is one key per version; for example, version 8.1.0 is stored under
        // version_flag_8.1.0.
        prefs().edit().putBoolean("version_flag_" + version, true).apply();
    }

    public static boolean checkVersionFlag(String version) {
        // Reads false until setVersionFlag has been called for that exact version string.
        return prefs().getBoolean("version_flag_" + version, false);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void setAppListReloadFlag(long flag) {
        prefs().edit().putLong("app_list_reload_flag", flag).apply();
    }
}
