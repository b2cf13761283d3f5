/*
 * Makes both touch paths depend on the scroll flag, and sends the one-argument setCurrentItem
 * through the smooth flag; both flags start true.
 */
package com.galvonex.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (setScroll) and whose page changes can be made
 * instant (setSmooth).
 */
public class NoScrollViewPager extends ViewPager {
    private boolean scroll = true;
    private boolean smooth = true;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scroll false the pager neither takes touches from its children nor handles its own,
        // so swipes never change the page, while code can still change it.
        return scroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scroll && super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        // Plain setCurrentItem(item) would animate; passing smooth lets setSmooth(false) make the
        // jump instant. Callers of the two-argument form bypass this flag.
        super.setCurrentItem(item, smooth);
    }
}
