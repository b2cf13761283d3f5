package com.galvonex.hq.res;

import com.tellhow.yzj.R;

/** The layouts of the signing bridge's screens, by name. */
public final class LayoutRes2 {
    public static final int activity_hq_demo = R.layout.activity_hq_demo;
}
