/*
 * A horizontal list row that builds its two text views itself: the label takes its text from the
 * android:text attribute of the layout tag, and the value sits right-aligned at the end. Callers
 * reach the value only through the SingleHolder from getSingleHolder, which wraps that same value
 * view.
 */
package com.galvonex.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list row: a label (android:text in the layout) on the left, a value on the right.
 */
public class CommonListItem extends LinearLayout {
    private final SingleHolder holder;

    public CommonListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Padding is in raw pixels, not dp, so its size on screen changes with density.
        setPadding(32, 32, 32, 32);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        TextView label = new TextView(context);
        label.setText(a.getText(0));
        a.recycle();
        // Width 0 with weight 1 gives the label all space the value leaves, which pushes the value
        // to the right edge.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView value = new TextView(context);
        value.setGravity(Gravity.END);
        addView(value, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        holder = new SingleHolder(value);
    }

    public SingleHolder getSingleHolder() {
        return holder;
    }

    public static class SingleHolder {
        private final TextView valueView;

        SingleHolder(TextView valueView) {
            this.valueView = valueView;
        }

        public void setValueText(String text) {
            valueView.setText(text);
        }

        public String getValueText() {
            return valueView.getText().toString();
        }

        public TextView getValueTextView() {
            return valueView;
        }
    }
}
