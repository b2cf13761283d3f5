/*
 * Keeps a single shared loading dialog in a static field: show creates it only if none is showing,
 * and dismiss hides it and clears the reference. A second show while one is up is ignored, so the
 * text of the first call stays.
 */
package com.nj.wellsign.young.wellsignsdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nj.wellsign.young.wellsignsdk.R;

/**
 * 加载提示框
 *
 */
public class LoadingDialog {


    private static Dialog dialog;


    public LoadingDialog() {

    }

    public static void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void show(Context context, String tips) {
        if (context == null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.tip_loading, null);
        TextView textview = (TextView) view.findViewById(R.id.login_doag_name);
        textview.setText(tips);
        dialog = new Dialog(context, R.style.load_dialog);
        dialog.setCanceledOnTouchOutside(false);
        // The back key closes the dialog but a tap outside does not. After a back-key cancel,
        // dismiss finds it not showing and the field keeps the old Dialog until the next show
        // replaces it.
        dialog.setCancelable(true);
        dialog.setContentView(view);
        try {

                // Errors from show are swallowed, so a dialog that could not attach to its window
                // fails silently.
                dialog.show();

        } catch (Exception e) {
        }
    }

}
