/*
 * Shows a dialog with an optional title, scrollable content and up to three buttons (left, center,
 * right). initViews looks up the views and wires each button to dismiss the dialog and then call
 * the listener stored for it. Each show method first calls show(), then sets the text and
 * visibility of each part, then stores the listeners. The show methods use buttonDivider,
 * centerDivider and contentView without null checks, so they rely on initViews having run by the
 * time show() returns.
 */
package com.galvonex.utils.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galvonex.common.ui.R;
import com.galvonex.logsdk.Logger;

/**
 * 项目中使用默认样式弹出框
 */

public class MessageDialog extends BaseDialog {
    protected TextView leftButton;

    protected TextView centerButton;

    /**
     * Divider shown and hidden together with centerButton.
     */
    protected View centerDivider;

    protected TextView rightButton;

    /**
     * Divider next to the left button; it is visible only while the left button is.
     */
    protected View buttonDivider;

    /**
     * Listeners are read when a button is clicked, not when it is wired in initViews, so each show
     * call can swap them; a null listener means the click only dismisses.
     */
    protected OnButtonClickListener leftListener = null;

    protected OnButtonClickListener centerListener = null;

    protected OnButtonClickListener rightListener = null;

    /**
     * Applied to the content by showDialogFull on each call, so setGravity must come before
     * showing.
     */
    private int gravity = Gravity.CENTER;

    /**
     * 0 means no limit is set; any other value is passed to setMaxLines by showDialogFull.
     */
    private int maxLines = 0;

    public MessageDialog(Context context) {
        super(context);
    }

    /**
     * Takes the content gravity as a parameter and leaves the center button and centerListener as
     * they are; empty content is set to an empty string rather than hidden.
     */
    public void showDialog(String title, int gravity, String content, String left, OnButtonClickListener leftListener,
                           String right, OnButtonClickListener rightListener) {
        // A failure from show() is only logged, and the views are still filled in afterwards.
        try {
            show();
        } catch (Exception e) {
            Logger.i("MyDialog", "mydialog info error：" + e.getMessage());
        }

        if (TextUtils.isEmpty(title)) {
            setTitleVisibility(View.GONE);
        } else {
            setTitleVisibility(View.VISIBLE);
            setTitleText(title);
        }
        setContentGravity(gravity);

        if (TextUtils.isEmpty(content)) {
            setContentText("");
        } else {
            setContentVisibility(View.VISIBLE);
            setContentText(content);
        }

        // With no left button, the divider is hidden and the right button takes the single-button
        // background so it stands alone.
        if (TextUtils.isEmpty(left)) {
            setLeftButtonVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
            setRightButtonBackground(R.drawable.selector_mydialog_btn_single);
        } else {
            setLeftButtonVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.VISIBLE);
            setLeftButtonText(left);
        }

        if (TextUtils.isEmpty(right)) {
            setRightButtonVisibility(View.GONE);
        } else {
            setRightButtonVisibility(View.VISIBLE);
            setRightButtonText(right);
        }

        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    /**
     * Two-button form: null center text hides the center button and its divider and clears
     * centerListener.
     */
    public void showDialog(String title, String content, String left, OnButtonClickListener leftListener, String right, OnButtonClickListener rightListener) {
        showDialogFull(title, content, left, leftListener, null, null, right, rightListener);
    }

    /**
     * Each empty or null string hides its part; for example title null, content "Delete?", left ""
     * and right "OK" give content plus one right button with the single background and no
     * dividers.
     */
    public void showDialogFull(String title, String content, String left, OnButtonClickListener leftListener, String center, OnButtonClickListener centerListener,
                               String right, OnButtonClickListener rightListener) {
        try {
            show();
        } catch (Exception e) {
            Logger.i("MyDialog", "mydialog info error：" + e.getMessage());
        }

        if (TextUtils.isEmpty(title)) {
            setTitleVisibility(View.GONE);
        } else {
            setTitleVisibility(View.VISIBLE);
            setTitleText(title);
        }

        if (TextUtils.isEmpty(content)) {
            setContentVisibility(View.GONE);
        } else {
            setContentVisibility(View.VISIBLE);
            setContentText(content);
        }

        if (TextUtils.isEmpty(left)) {
            setLeftButtonVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
            setRightButtonBackground(R.drawable.selector_mydialog_btn_single);
        } else {
            setLeftButtonVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.VISIBLE);
            setLeftButtonText(left);
        }

        if (TextUtils.isEmpty(center)) {
            setCenterButtonVisibility(View.GONE);
            centerDivider.setVisibility(View.GONE);
        } else {
            setCenterButtonVisibility(View.VISIBLE);
            centerDivider.setVisibility(View.VISIBLE);
            setCenterButtonText(center);
        }

        if (TextUtils.isEmpty(right)) {
            setRightButtonVisibility(View.GONE);
        } else {
            setRightButtonVisibility(View.VISIBLE);
            setRightButtonText(right);
        }
        // Uses the gravity field, so left alignment from an earlier setContentLeftAligned is
        // replaced here.
        contentView.setGravity(gravity);
        if(maxLines != 0){
            contentView.setMaxLines(maxLines);
        }
        this.leftListener = leftListener;
        this.centerListener = centerListener;
        this.rightListener = rightListener;
    }

    /**
     * Has an effect only once contentView exists; the next showDialogFull resets gravity from the
     * field.
     */
    public void setContentLeftAligned(){
        if(contentView != null) {
            contentView.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Alignment is applied after showDialogFull because that call would otherwise overwrite it
     * with the gravity field.
     */
    public void showDialogLeftAligned(String title, String content, String left, OnButtonClickListener leftListener,
                                      String right, OnButtonClickListener rightListener){
        showDialogFull(title, content, left, leftListener, null, null, right, rightListener);
        setContentLeftAligned();
    }

    public void setLeftButtonText(String leftText) {
        if (leftButton != null) {
            leftButton.setText(leftText);
        }
    }

    public void setRightButtonText(String rightText) {
        if (rightButton != null) {
            rightButton.setText(rightText);
        }
    }

    public void setLeftButtonVisibility(int visibility) {
        if (leftButton != null) {
            leftButton.setVisibility(visibility);
        }
    }

    public void setRightButtonVisibility(int visibility) {
        if (rightButton != null) {
            rightButton.setVisibility(visibility);
        }
    }

    public void setRightButtonBackground(int resid) {
        if (rightButton != null) {
            rightButton.setBackgroundResource(resid);
        }
    }

    /**
     * Takes effect on the next showDialogFull call, not on a dialog already on screen.
     */
    public void setMaxLines(int maxLines){
        this.maxLines = maxLines;
    }

    public void setCenterButtonVisibility(int visibility) {
        if (centerButton != null) {
            centerButton.setVisibility(visibility);
        }
    }

    /**
     * Like setMaxLines, read only by the next showDialogFull call.
     */
    public void setGravity(int gravity){
        this.gravity = gravity;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.mydialog_btn_normal;
    }

    /**
     * The center button and its divider start hidden, so only showDialogFull with center text
     * makes them visible.
     */
    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.mydialog_title);
        contentView = (TextView) findViewById(R.id.mydialog_content);
        // 设置内容超过后可滚动显示
        contentView.setMovementMethod(new ScrollingMovementMethod());
        leftButton = (TextView) findViewById(R.id.mydialog_btn_left);

        centerDivider = findViewById(R.id.mydialog_btn_diver1);
        centerButton = (TextView) findViewById(R.id.mydialog_btn_center);
        buttonDivider = findViewById(R.id.mydialog_btn_diver);
        rightButton = (TextView) findViewById(R.id.mydialog_btn_right);

        centerDivider.setVisibility(View.GONE);
        centerButton.setVisibility(View.GONE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each handler dismisses before calling its listener, so a null listener just
                // closes the dialog.
                dismiss();
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });
        centerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (centerListener != null) {
                    centerListener.onClick(v);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (rightListener != null) {
                    rightListener.onClick(v);
                }
            }
        });
    }

    public void setCenterButtonText(String centerText) {
        if (centerButton != null) {
            centerButton.setText(centerText);
        }
    }
}
