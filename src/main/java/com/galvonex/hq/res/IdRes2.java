package com.galvonex.hq.res;

import com.tellhow.yzj.R;

/** The ids of the signing bridge's screens, by name. */
public final class IdRes2 {
    public static final int rl_title_bar = R.id.rl_title_bar;
    public static final int tv_back = R.id.tv_back;
}
