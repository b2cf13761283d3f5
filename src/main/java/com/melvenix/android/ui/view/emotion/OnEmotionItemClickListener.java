/*
 * Receives an emoji tap: the view, its index in the whole list, the list's length and the item.
 */
package com.melvenix.android.ui.view.emotion;

import android.view.View;

import com.melvenix.android.data.emotion.EmotionItem;

public interface OnEmotionItemClickListener {
    void onClick(View v, int position, int length, EmotionItem info);
}
