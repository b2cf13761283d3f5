package com.galvonex.hq.res;

import com.tellhow.yzj.R;

/** The strings of the signing bridge's screens, by name. */
public final class StringRes {
    public static final int js_bridge_2 = R.string.js_bridge_2;
}
