package com.dornemex.eas.eclite.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenix.android.config.MelvenixApplication;

/**
 * The logged-in user, as the login keeps it in the account preferences.
 */
public class Me {
    public String userId;
    public String open_eid;
    /** The user's id and name, as a message's sender. */
    public String id;
    public String name;

    public static Me get() {
        SharedPreferences prefs = MelvenixApplication.getContext().getSharedPreferences("account_prefs", Context.MODE_PRIVATE);
        Me me = new Me();
        me.userId = prefs.getString("userId", null);
        me.open_eid = prefs.getString("open_eid", null);
        me.id = me.userId;
        me.name = prefs.getString("userName", null);
        return me;
    }
}
