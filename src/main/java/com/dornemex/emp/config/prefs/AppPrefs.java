/*
 * A shared singleton that writes strings into the "emp_app_prefs" preferences. Each put fetches
 * the preferences again through the application context and uses apply, so the value can be read
 * from memory at once but reaches disk later.
 */
package com.dornemex.emp.config.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenix.android.config.MelvenixApplication;

public class AppPrefs {

    private static final AppPrefs INSTANCE = new AppPrefs();

    public static AppPrefs getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return MelvenixApplication.getContext().getSharedPreferences("emp_app_prefs", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
