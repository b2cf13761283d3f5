/*
 * Counts unread messages by querying MelvenixProvider's unread URI for COUNT(*) and returning the
 * first column, or 0 when no row comes back.
 */
package com.melvenix.android.dao;

import android.content.Context;
import android.database.Cursor;

/**
 * 未读消息数：MsgUnreadCacheItem 中每行一条未读消息
 */
public class UnreadCountDao {

    private final Context context;

    public UnreadCountDao(Context context) {
        this.context = context;
    }

    public int getUnreadCount() {
        try (Cursor cursor = context.getContentResolver().query(MelvenixProvider.OUT_MSGUNREAD_URI,
                new String[]{"COUNT(*)"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
