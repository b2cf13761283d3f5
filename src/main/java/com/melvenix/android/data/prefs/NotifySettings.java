/*
 * Reads and writes notification settings in the private file notify_settings; each write goes
 * through apply.
 */
package com.melvenix.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenix.android.config.MelvenixApplication;

public class NotifySettings {

    private static SharedPreferences prefs() {
        return MelvenixApplication.getContext().getSharedPreferences("notify_settings", Context.MODE_PRIVATE);
    }

    public static void setToken(String token, String tokenSecret) {
        // Both values go in a single edit, so they are applied together.
        prefs().edit().putString("token", token).putString("token_secret", tokenSecret).apply();
    }

    public static void setStoredValue(String value) {
        prefs().edit().putString("stored_value", value).apply();
    }

    /**
     * 当前打开的会话
     */
    public static String getCurrentGroupId() {
        // Returns an empty string while no group id is stored.
        return prefs().getString("current_group_id", "");
    }

    public static boolean isVibrateEnabled() {
        // Vibration and sound read as enabled until false is stored.
        return prefs().getBoolean("vibrate_enabled", true);
    }

    public static boolean isSoundEnabled() {
        return prefs().getBoolean("sound_enabled", true);
    }

    public static int getQuietStartHour() {
        // Both quiet hours default to 0, and no range is checked here.
        return prefs().getInt("quiet_start_hour", 0);
    }

    public static int getQuietEndHour() {
        return prefs().getInt("quiet_end_hour", 0);
    }
}
