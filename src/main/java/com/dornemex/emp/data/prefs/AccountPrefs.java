/*
 * A singleton that writes into "account_prefs", the same preferences that Me, EmpSession,
 * EnterprisePrefs and AppContextHolder read from. setCachedValue stores under the key
 * "cached_value" with an asynchronous apply.
 */
package com.dornemex.emp.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenix.android.config.MelvenixApplication;

public class AccountPrefs {

    private static final AccountPrefs INSTANCE = new AccountPrefs();

    public static AccountPrefs getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return MelvenixApplication.getContext().getSharedPreferences("account_prefs", Context.MODE_PRIVATE);
    }

    public void setCachedValue(String value) {
        prefs().edit().putString("cached_value", value).apply();
    }
}
