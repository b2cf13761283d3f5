package com.dornemex.emp.core.session;

import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;

/**
 * The login session: its open token, kept by the login in the account preferences.
 */
public class EmpSession {
    private static final EmpSession INSTANCE = new EmpSession();

    public static EmpSession getInstance() {
        return INSTANCE;
    }

    public String getOpenToken() {
        return MelvenixApplication.getContext().getSharedPreferences("account_prefs", Context.MODE_PRIVATE)
                .getString("openToken", null);
    }
}
