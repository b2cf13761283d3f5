/*
 * Keeps the group app list's last update time under KEY_UPDATE_TIME in the "cache_prefs"
 * preferences; resetUpdateTime writes 0 there through an asynchronous apply.
 */
package com.dornemex.eas.eclite.cache;

import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;

/**
 * 群应用列表缓存，更新时间置 0 后下次进入时全量拉取
 */
public class GroupAppListCacheItem {

    public static final String KEY_UPDATE_TIME = "group_app_list_update_time";

    public static void resetUpdateTime() {
        MelvenixApplication.getContext().getSharedPreferences("cache_prefs", Context.MODE_PRIVATE)
                .edit().putLong(KEY_UPDATE_TIME, 0L).apply();
    }
}
