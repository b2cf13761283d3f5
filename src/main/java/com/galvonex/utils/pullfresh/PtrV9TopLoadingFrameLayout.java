package com.galvonex.utils.pullfresh;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * Pull-to-refresh frame with the loading header on top.
 */
public class PtrV9TopLoadingFrameLayout extends PtrClassicFrameLayout {

    public PtrV9TopLoadingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
