/*
 * The single instance holds the shared dialog. The public String variant shows a dialog that
 * neither back nor an outside touch can cancel, while the resource variant lets the caller choose
 * both.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One loading dialog at a time, over the activity that asked for it.
 */
public class LoadingDialogHelper {
    private static final LoadingDialogHelper INSTANCE = new LoadingDialogHelper();
    private ProgressDialog dialog;

    public static LoadingDialogHelper getInstance() {
        return INSTANCE;
    }

    public void showLoading(Activity activity, String message) {
        showLoadingDialog(activity, message, false, false);
    }

    public void showLoadingDialog(Activity activity, int messageRes, boolean cancelable, boolean cancelOnTouchOutside) {
        showLoadingDialog(activity, activity.getString(messageRes), cancelable, cancelOnTouchOutside);
    }

    private void showLoadingDialog(Activity activity, String message, boolean cancelable, boolean cancelOnTouchOutside) {
        // Closes the old dialog before the activity check, so it goes away even when no new one
        // can be shown.
        dismissLoading();
        // A finishing activity can't host a new dialog, so it is skipped, and a null activity is
        // skipped the same way.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }

    public void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so a dialog already closed by cancel is
        // dropped as well.
        dialog = null;
    }
}
