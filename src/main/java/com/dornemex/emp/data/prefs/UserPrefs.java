/*
 * A singleton over the "emp_user_prefs" preferences. It holds boolean flags, and for each update
 * channel it keeps the version the user chose to ignore and the version already downloaded. A
 * version key is its prefix plus the channel, so every channel keeps its own pair; all writes use
 * an asynchronous apply.
 */
package com.dornemex.emp.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenix.android.config.MelvenixApplication;

public class UserPrefs {

    private static final UserPrefs INSTANCE = new UserPrefs();

    public static UserPrefs getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return MelvenixApplication.getContext().getSharedPreferences("emp_user_prefs", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * A key that was never written reads as false.
     */
    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    /**
     * Channel "beta" reads the key "ignored_version_beta", and a null channel reads
     * "ignored_version_null"; the result is null when the key was never set.
     */
    public String getIgnoredVersion(String channel) {
        return prefs().getString("ignored_version_" + channel, null);
    }

    public void setIgnoredVersion(String channel, String versionCode) {
        prefs().edit().putString("ignored_version_" + channel, versionCode).apply();
    }

    public String getDownloadedVersion(String channel) {
        return prefs().getString("downloaded_version_" + channel, null);
    }

    public void setDownloadedVersion(String channel, String versionCode) {
        prefs().edit().putString("downloaded_version_" + channel, versionCode).apply();
    }
}
