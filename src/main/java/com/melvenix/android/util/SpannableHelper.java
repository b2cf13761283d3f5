/*
 * Draws emoji pictures over bracketed codes in a spannable text, finding each drawable by its name
 * through reflection.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.tellhow.yzj.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpannableHelper {

    /**
     * 把文本中的 [name] 表情码换成图片 emotion_name；没有该图片时抛出 NoSuchFieldException
     */
    public static void applyEmotionSpans(Context context, Spannable text, Pattern pattern)
            throws NoSuchFieldException, IllegalAccessException {
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            String code = matcher.group();
            // Drops the first and last character of each match, so "[smile]" looks up
            // R.drawable.emotion_smile, and a match shorter than two characters throws.
            int resId = R.drawable.class.getField("emotion_" + code.substring(1, code.length() - 1)).getInt(null);
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            // An ImageSpan draws its drawable within these bounds, which are set to the drawable's
            // intrinsic size here.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            text.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
