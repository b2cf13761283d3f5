package com.text.span;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

/**
 * Shows a text in a TextView with text-appearance styles on parts of it.
 */
public class SpanTextHelper {
    private final TextView textView;
    private final SpannableString text;

    private SpanTextHelper(TextView textView, CharSequence text) {
        this.textView = textView;
        this.text = new SpannableString(text);
    }

    public static SpanTextHelper create(TextView textView, CharSequence text) {
        return new SpanTextHelper(textView, text);
    }

    /**
     * Styles the characters from start (inclusive) to end (exclusive) with the style resource.
     */
    public SpanTextHelper setSpan(int styleRes, int start, int end) {
        text.setSpan(new TextAppearanceSpan(textView.getContext(), styleRes), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public void show() {
        textView.setText(text);
    }
}
