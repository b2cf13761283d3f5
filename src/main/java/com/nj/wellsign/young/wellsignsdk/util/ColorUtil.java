package com.nj.wellsign.young.wellsignsdk.util;

import android.content.Context;

/** Sizes of the pen popup's colour marks. */
public class ColorUtil {
    public static int dip2px(Context context, float dp) {
        return DeviceUtils.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DeviceUtils.dp2px(context, dp);
    }
}
