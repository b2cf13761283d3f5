/*
 * Names the local database file; clearAll deletes that whole file through the application context,
 * taking every table in it at once.
 */
package com.dornemex.eas.eclite.cache;

import com.melvenix.android.config.MelvenixApplication;

/**
 * 本地缓存库（会话、消息、人员），清空后从服务端重新拉取
 */
public class Cache {

    public static final String DB_NAME = "xt_store.db";

    public static void clearAll() {
        MelvenixApplication.getContext().deleteDatabase(DB_NAME);
    }
}
