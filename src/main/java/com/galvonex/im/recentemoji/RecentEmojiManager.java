/*
 * Keeps each user's recently used emoji as one newline-joined string in the recent_emoji
 * preferences, keyed by user id. saveRecentEmoji returns a Completable whose action runs only when
 * it is subscribed.
 */
package com.galvonex.im.recentemoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

/**
 * 每个用户最近使用的 emoji（最新在前，最多 20 个）
 */
public class RecentEmojiManager {

    private static final int MAX = 20;
    private static final RecentEmojiManager INSTANCE = new RecentEmojiManager();

    public static RecentEmojiManager getInstance() {
        return INSTANCE;
    }

    public Completable saveRecentEmoji(final String userId, final String emoji) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                SharedPreferences prefs = MelvenixApplication.getContext().getSharedPreferences("recent_emoji", Context.MODE_PRIVATE);
                String saved = prefs.getString(userId, "");
                // An empty string is checked first because splitting it yields one empty entry.
                // The ArrayList copy is needed since Arrays.asList cannot grow. Example: with
                // "a\nb" stored, saving "b" gives [a, b], then [a], then [b, a], stored as "b\na".
                List<String> recent = new ArrayList<>(saved.isEmpty() ? new ArrayList<String>() : Arrays.asList(saved.split("\n")));
                recent.remove(emoji);
                recent.add(0, emoji);
                prefs.edit().putString(userId, TextUtils.join("\n", recent.subList(0, Math.min(MAX, recent.size())))).commit();
            }
        });
    }
}
