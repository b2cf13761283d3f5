/*
 * Keeps one shared progress dialog: show replaces any open dialog with a new indeterminate one
 * that can't be cancelled, and dismiss closes it.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog at a time, shown over an activity while it waits.
 */
public class ProgressDialogManager {
    private static final ProgressDialogManager INSTANCE = new ProgressDialogManager();
    private ProgressDialog dialog;

    public static ProgressDialogManager getInstance() {
        return INSTANCE;
    }

    public void show(Activity activity, String message) {
        dismiss();
        dialog = ProgressDialog.show(activity, null, message, true, false);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared only after dismissing, so a second dismiss call does nothing.
            dialog = null;
        }
    }
}
