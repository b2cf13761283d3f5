/*
 * Shorter entry points over DialogUtils.showConfirm that fill in defaults and return the dialog as
 * a plain Dialog.
 */
package com.galvonex.utils.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Other names for DialogUtils.showConfirm.
 */
public class DialogHelper {

    public static Dialog showDialog(Context context, String title, String content, String left, BaseDialog.OnButtonClickListener leftListener,
                                    String right, BaseDialog.OnButtonClickListener rightListener, boolean cancelable, boolean cancelOnTouchOutside) {
        return DialogUtils.showConfirm(context, title, content, left, leftListener, right, rightListener, cancelable, cancelOnTouchOutside);
    }

    public static Dialog showMessage(Context context, String title, String content, String left, BaseDialog.OnButtonClickListener leftListener,
                                     String right, BaseDialog.OnButtonClickListener rightListener) {
        // Two buttons, and the dialog cancels on back press and on outside touch.
        return showDialog(context, title, content, left, leftListener, right, rightListener, true, true);
    }

    public static Dialog showMessage(Context context, String title, String content, String ok, BaseDialog.OnButtonClickListener okListener) {
        // One button: its text and listener go to the right slot, with null for the left text and
        // listener.
        return showMessage(context, title, content, null, null, ok, okListener);
    }
}
