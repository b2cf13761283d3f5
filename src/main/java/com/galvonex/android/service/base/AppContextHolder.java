package com.galvonex.android.service.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvonex.android.service.IRuntimeService;
import com.melvenix.android.config.MelvenixApplication;

/**
 * The host application's context and services for modules. "runtime" is the logged-in user, read
 * from the login state in "account_prefs" (keys oid, eid, userName, userAgent) that the app
 * writes at login.
 */
public class AppContextHolder {

    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private final IRuntimeService runtimeService = new IRuntimeService() {
        private String get(String key) {
            SharedPreferences prefs = getContext().getSharedPreferences("account_prefs", Context.MODE_PRIVATE);
            return prefs.getString(key, "");
        }

        @Override
        public String oid() {
            return get("oid");
        }

        @Override
        public String eid() {
            return get("eid");
        }

        @Override
        public String userName() {
            return get("userName");
        }

        @Override
        public String userAgent() {
            return get("userAgent");
        }
    };

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return MelvenixApplication.getContext();
    }

    public Context getApplicationContext() {
        return getContext();
    }

    public Object getService(String name) {
        return "runtime".equals(name) ? runtimeService : null;
    }
}
