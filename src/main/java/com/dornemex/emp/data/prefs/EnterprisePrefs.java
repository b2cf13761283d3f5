/*
 * A singleton that reads the current enterprise id from the "eid" key of "account_prefs"; when
 * nothing is stored it returns an empty string, not null.
 */
package com.dornemex.emp.data.prefs;

import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;

/**
 * 当前企业，登录时写入
 */
public class EnterprisePrefs {

    private static final EnterprisePrefs INSTANCE = new EnterprisePrefs();

    public static EnterprisePrefs getInstance() {
        return INSTANCE;
    }

    public String getEid() {
        return MelvenixApplication.getContext().getSharedPreferences("account_prefs", Context.MODE_PRIVATE)
                .getString("eid", "");
    }
}
