/*
 * Counts the user as logged in only when the stored open token is neither null nor empty.
 */
package com.galvonex.account.login;

import android.text.TextUtils;

import com.dornemex.emp.core.session.EmpSession;

public class UserAccount {

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(EmpSession.getInstance().getOpenToken());
    }
}
