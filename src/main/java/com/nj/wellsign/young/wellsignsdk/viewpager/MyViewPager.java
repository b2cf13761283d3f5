/*
 * Wraps ViewPager with one flag; when the flag is cleared, the pager neither intercepts nor
 * handles touches, so page swipes stop while its children still receive events.
 */
package com.nj.wellsign.young.wellsignsdk.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be turned off (while writing). */
public class MyViewPager extends ViewPager {
    /**
     * Starts true, so the pager swipes normally until setScrollble(false) is called.
     */
    private boolean scrollable = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits: when disabled, the superclass never sees the event, so no drag can
        // start.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
