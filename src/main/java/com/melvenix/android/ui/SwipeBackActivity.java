/*
 * Lays out a subclass's screen, when it calls setContentView with a layout id, as a vertical
 * column with a TitleBar row on top and the inflated layout beneath it. The TitleBar is a
 * horizontal row of two text views: a title that stretches and a right-hand button that wraps its
 * text. initStatusBar gives the system status bar the same colour as the bar's background, which
 * only takes effect on Android 5.0 and later.
 */
package com.melvenix.android.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellhow.yzj.R;

/**
 * Base screen: setContentView puts a title bar above the layout, then calls initTitle, where
 * subclasses fill it. The bar shows once it has a title.
 */
public class SwipeBackActivity extends FragmentActivity {
    protected TitleBar titleBar;

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(this);
        root.addView(titleBar);
        // Attaching to root makes the layout's own params resolve as LinearLayout params, and
        // places it under the title bar, which was added first.
        getLayoutInflater().inflate(layoutResID, root, true);
        super.setContentView(root);
        // Runs after super.setContentView, so titleBar and the inflated views both exist when
        // subclasses fill in the title.
        initTitle();
    }

    protected void initTitle() {
    }

    protected void initStatusBar(Activity activity) {
        setStatusBarColorRes(R.color.titlebar_bg);
    }

    protected void setStatusBarColorRes(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    public static class TitleBar extends LinearLayout {
        private final TextView title;
        private final TextView rightBtn;

        TitleBar(Context context) {
            super(context);
            // Stays hidden until setTopTitle is called, so setting only the right button's text
            // leaves the whole bar hidden.
            setVisibility(GONE);
            setBackgroundResource(R.color.titlebar_bg);
            title = addText(context, 1);
            rightBtn = addText(context, 0);
        }

        private TextView addText(Context context, float weight) {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            // The padding is in raw pixels, not dp.
            text.setPadding(24, 24, 24, 24);
            text.setTextColor(ContextCompat.getColor(context, R.color.dialog_bg));
            // Width 0 with weight 1 lets the title take whatever width the right button leaves,
            // and weight 0 makes the button wrap_content.
            addView(text, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
            return text;
        }

        public void setTopTitle(int resId) {
            title.setText(resId);
            setVisibility(VISIBLE);
        }

        public void setRightBtnText(int resId) {
            rightBtn.setText(resId);
        }

        public void setTopRightClickListener(View.OnClickListener listener) {
            rightBtn.setOnClickListener(listener);
        }
    }
}
