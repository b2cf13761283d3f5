/*
 * Reads and writes one private preferences file, named at construction, through the application
 * context. Each call looks the file up again, and the platform hands back the same cached object
 * for a name.
 */
package com.galvonex.yzj_trajectory.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvonex.android.service.base.AppContextHolder;

/**
 * One preferences file of the application, by name.
 */
public class SharedPrefsHelper {

    private final String name;

    public SharedPrefsHelper(String name) {
        this.name = name;
    }

    private SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor() {
        // Each call gives a new editor whose changes stay pending until the caller applies or
        // commits them.
        return prefs().edit();
    }

    public String getStringValue(String key) {
        // Missing keys read as an empty string here, as false and 0 in the other one-argument
        // getters.
        return getStringValue(key, "");
    }

    public String getStringValue(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void putStringValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background.
        getEditor().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key) {
        return getBooleanValue(key, false);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putBooleanValue(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public long getLongValue(String key) {
        return getLongValue(key, 0L);
    }

    public long getLongValue(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLongValue(String key, long value) {
        getEditor().putLong(key, value).apply();
    }
}
