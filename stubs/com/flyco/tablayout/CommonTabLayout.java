/*
 * Unlike the library's widget, this stub reads none of the tab styling from the XML attributes and
 * draws no tab icons: each tab shows only its title, and the selected and unselected icons of
 * CustomTabEntity go unused.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.MsgView;

import java.util.ArrayList;

/**
 * Stand-in for FlycoTabLayout's CommonTabLayout (served by no registry that this build reaches):
 * a row of tabs, each a RelativeLayout holding the title and a badge (MsgView) to its right, and
 * an indicator line under the current tab. Only the members the app calls.
 */
public class CommonTabLayout extends LinearLayout {
    private final ArrayList<TextView> titles = new ArrayList<>();
    private final ArrayList<MsgView> badges = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private int currentTab;
    /** Indicator width in dp; negative spans the whole tab. */
    private float indicatorWidth = -1;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(Color.parseColor("#1565C0"));
    }

    public void setTabData(ArrayList<CustomTabEntity> tabs) {
        removeAllViews();
        titles.clear();
        badges.clear();
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            RelativeLayout tab = new RelativeLayout(getContext());
            TextView title = new TextView(getContext());
            title.setId(View.generateViewId());
            title.setText(tabs.get(i).getTabTitle());
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, dp(12), 0, dp(12));
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tab.addView(title, titleParams);
            MsgView badge = new MsgView(getContext());
            RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            badgeParams.addRule(RelativeLayout.RIGHT_OF, title.getId());
            tab.addView(badge, badgeParams);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != currentTab) {
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            titles.add(title);
            badges.add(badge);
        }
        // The library throws IllegalStateException for an empty list; this stub instead leaves the
        // row empty and sets the current tab to -1, so onDraw finds no child and draws no
        // indicator.
        setCurrentTab(Math.min(currentTab, tabs.size() - 1));
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        for (int i = 0; i < titles.size(); i++) {
            titles.get(i).setTextColor(i == currentTab ? indicatorPaint.getColor() : Color.DKGRAY);
        }
        invalidate();
    }

    public TextView getTitleView(int tab) {
        return titles.get(tab);
    }

    public MsgView getMsgView(int position) {
        return position < badges.size() ? badges.get(position) : null;
    }

    /** Shows the badge of a tab: the number, or a dot for 0. */
    public void showMsg(int position, int num) {
        MsgView badge = getMsgView(position);
        if (badge != null) {
            badge.setText(num > 0 ? String.valueOf(num) : "");
            badge.setVisibility(VISIBLE);
        }
    }

    public void hideMsg(int position) {
        MsgView badge = getMsgView(position);
        if (badge != null) {
            badge.setVisibility(GONE);
        }
    }

    /** Offsets a badge from the title, in dp. */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        MsgView badge = getMsgView(position);
        if (badge != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badge.getLayoutParams();
            params.leftMargin = dp(leftPadding);
            params.bottomMargin = dp(bottomPadding);
            badge.setLayoutParams(params);
        }
    }

    public void setIndicatorWidth(float indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
        invalidate();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(currentTab);
        if (tab == null || indicatorWidth == 0) {
            return;
        }
        float width = indicatorWidth < 0 ? tab.getWidth() : dp(indicatorWidth);
        float left = tab.getLeft() + (tab.getWidth() - width) / 2;
        canvas.drawRect(left, getHeight() - dp(2), left + width, getHeight(), indicatorPaint);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
