/*
 * Builds a MessageDialog, applies the cancel rules, passes texts and listeners on and returns the
 * dialog to the caller.
 */
package com.galvonex.utils.dialog;

import android.content.Context;

public class DialogUtils {

    /**
     * left and right are button texts; a null pair is passed through as is, as the one-button
     * DialogHelper form does.
     */
    public static MessageDialog showConfirm(Context context, String title, String content, String left, BaseDialog.OnButtonClickListener leftListener,
                                            String right, BaseDialog.OnButtonClickListener rightListener, boolean cancelable, boolean cancelOnTouchOutside) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.showDialog(title, content, left, leftListener, right, rightListener);
        return dialog;
    }

    public static MessageDialog showConfirmDialog(Context context, String title, String content, String left, BaseDialog.OnButtonClickListener leftListener,
                                                  String right, BaseDialog.OnButtonClickListener rightListener) {
        // Defaults: back press and outside touch both cancel.
        return showConfirm(context, title, content, left, leftListener, right, rightListener, true, true);
    }
}
