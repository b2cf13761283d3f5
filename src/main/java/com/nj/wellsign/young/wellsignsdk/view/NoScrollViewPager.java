package com.nj.wellsign.young.wellsignsdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.nj.wellsign.young.wellsignsdk.viewpager.MyViewPager;

/** A ViewPager whose swiping can be switched off: the sign screen's pager under the name the edit screen uses. */
public class NoScrollViewPager extends MyViewPager {

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        setScrollble(scroll);
    }
}
