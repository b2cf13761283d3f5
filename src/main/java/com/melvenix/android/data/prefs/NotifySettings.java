package com.melvenix.android.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenix.android.config.MelvenixApplication;

public class NotifySettings {

    private static SharedPreferences prefs() {
        return MelvenixApplication.getContext().getSharedPreferences("notify_settings", Context.MODE_PRIVATE);
    }

    public static void setToken(String token, String tokenSecret) {
        prefs().edit().putString("token", token).putString("token_secret", tokenSecret).apply();
    }

    public static void setStoredValue(String value) {
        prefs().edit().putString("stored_value", value).apply();
    }
}
