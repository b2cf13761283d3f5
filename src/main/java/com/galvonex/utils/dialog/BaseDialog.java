/*
 * Subclasses give the layout and bind titleView and contentView in initViews; the setters then act
 * on those views.
 */
package com.galvonex.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog built from a subclass's layout, with a title and a content text.
 */
public abstract class BaseDialog extends Dialog {
    protected TextView titleView;
    protected TextView contentView;

    public BaseDialog(Context context) {
        super(context);
    }

    public abstract int getLayoutResId();

    public abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        // Runs after the layout is set so view lookups work; until the dialog is first created or
        // shown the views are null and the setters throw.
        initViews();
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setContentVisibility(int visibility) {
        contentView.setVisibility(visibility);
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }

    public void setContentGravity(int gravity) {
        contentView.setGravity(gravity);
    }

    public interface OnButtonClickListener {
        void onClick(View v);
    }
}
