/*
 * Builds a horizontal title row in code: a back label sized to its text on the left, and a right
 * label with end gravity that takes the remaining width, so its text sits at the far right.
 * Callers set the right text and attach a click listener to each side.
 */
package com.nj.wellsign.young.wellsignsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A screen's title row: back on the left, one action on the right. */
public class TitleBar extends LinearLayout {
    public TextView backView;
    public TextView rightView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        backView = new TextView(context);
        backView.setText("返回");
        rightView = new TextView(context);
        rightView.setGravity(Gravity.END);
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 makes this label fill whatever width the back label leaves.
        addView(rightView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setRightText(CharSequence text) {
        rightView.setText(text);
    }

    public void setLeftViewClickListener(View.OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setRightViewClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }
}
