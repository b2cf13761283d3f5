/*
 * Records, under the key protocol_agreed_ plus the user id in user_prefs, that this user agreed to
 * the protocol.
 */
package com.melvenix.android.data.prefs;

import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;

public class UserPrefs {

    public static void markProtocolAgreed(String userId) {
        MelvenixApplication.getContext().getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("protocol_agreed_" + userId, true).apply();
    }
}
