package com.nj.wellsign.young.wellsignsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list panel of the signing screen (thumbnails, signatures). */
public class BottomPanelView extends ListView {
    public BottomPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
