/*
 * String helpers: an emptiness test that counts only null or length zero, so whitespace is not
 * empty, and whole-text colouring.
 */
package com.nj.wellsign.young.wellsignsdk.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** text in the given colour. */
    public static SpannableStringBuilder colorText(String text, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The span covers the whole text; its exclusive ends keep text inserted later at either
        // end uncoloured.
        builder.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
