/*
 * A frame layout whose top offset is set at run time through its margin.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 输入面板容器，上方留出状态栏与标题栏的高度
 */
public class DragLayout extends FrameLayout {

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopMargin(int topMargin) {
        // Needs margin layout params already given by a parent that uses them, or the cast fails.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.topMargin = topMargin;
        setLayoutParams(params);
    }
}
