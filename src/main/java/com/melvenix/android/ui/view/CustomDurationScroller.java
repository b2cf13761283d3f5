/*
 * Scroller that scales the duration of every scroll animation by a settable factor, which defaults
 * to 1 so durations are unchanged until setDurationFactor is called.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 自定义ViewPager 自动切换速率
 * @ClassName: CustomDurationScroller
 * @PackageName: com.melvenix.android.ui.view
 */
public class CustomDurationScroller extends Scroller {


    private double durationFactor = 1;

    public CustomDurationScroller(Context context) {
        super(context);
    }

    public CustomDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The scaled duration is truncated to int: a duration of 250 with factor 3.0 becomes 750,
        // and 333 with factor 1.5 becomes 499.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
    }

    public void setDurationFactor(double durationFactor) {
        this.durationFactor = durationFactor;
    }
}
