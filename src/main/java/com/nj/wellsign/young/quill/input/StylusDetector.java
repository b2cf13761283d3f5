package com.nj.wellsign.young.quill.input;

import android.view.MotionEvent;

public class StylusDetector {
    /** True when the first pointer is a stylus or its eraser end. */
    public static boolean isStylus(MotionEvent event) {
        int type = event.getToolType(0);
        return type == MotionEvent.TOOL_TYPE_STYLUS || type == MotionEvent.TOOL_TYPE_ERASER;
    }
}
