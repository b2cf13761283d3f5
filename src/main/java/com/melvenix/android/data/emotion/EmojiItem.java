/*
 * An emotion item of type 0 whose info is the emoji text itself.
 */
package com.melvenix.android.data.emotion;

/**
 * 系统 emoji
 */
public class EmojiItem extends EmotionItem {

    public EmojiItem(String emoji) {
        super(0, emoji);
    }
}
