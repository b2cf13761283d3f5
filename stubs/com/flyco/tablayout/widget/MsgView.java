package com.flyco.tablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for FlycoTabLayout's badge beside a tab title: a small red text view, empty for a dot.
 */
public class MsgView extends TextView {

    public MsgView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(10);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setVisibility(GONE);
    }
}
