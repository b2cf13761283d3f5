/*
 * Keeps message drafts in a private preferences file, one string per group id; getDraft returns an
 * empty string when none was saved.
 */
package com.melvenix.android.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.melvenix.android.config.MelvenixApplication;

/**
 * 会话草稿，按 groupId 保存
 */
public class XTMessageDataHelper {

    private static SharedPreferences drafts() {
        return MelvenixApplication.getContext().getSharedPreferences("message_drafts", Context.MODE_PRIVATE);
    }

    public static void saveDraft(String groupId, String draft) {
        // commit writes synchronously, so this blocks until the draft is stored.
        drafts().edit().putString(groupId, draft).commit();
    }

    public static String getDraft(String groupId) {
        return drafts().getString(groupId, "");
    }
}
