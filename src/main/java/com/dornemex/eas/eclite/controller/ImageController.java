package com.dornemex.eas.eclite.controller;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ImageController {
    /** The screen size in pixels, the size pictures are fetched at. */
    public static final Point displaySize;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        displaySize = new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
