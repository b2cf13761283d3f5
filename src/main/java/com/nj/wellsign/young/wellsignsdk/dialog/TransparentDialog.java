/*
 * Builds a centered dialog in the Transparent style around a caller-supplied layout;
 * showWithLayout is the factory, and setMessage writes into that layout's transparent_message
 * view.
 */
package com.nj.wellsign.young.wellsignsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.nj.wellsign.young.wellsignsdk.R;

public class TransparentDialog extends Dialog {

    private static Context context;
    private static TransparentDialog instance;

    public TransparentDialog(Context context , int theme) {
        super(context , theme);
    }

    /**
     * Each call replaces the static instance and context, and the dialog is returned without being
     * shown, so the caller must still call show.
     */
    public static TransparentDialog showWithLayout(Context context , int layout){
        TransparentDialog.context = context;
        instance = new TransparentDialog(context , R.style.Transparent);
        instance.setContentView(layout);
        WindowManager.LayoutParams params = instance.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        return instance;
    }

    /**
     * 设置字符串提示信息
     * @param message
     */
    public void setMessage(String message){
        // The layout given to showWithLayout must contain this id, or findViewById returns null
        // and setText throws.
        TextView messageView = (TextView) findViewById(R.id.transparent_message);
        messageView.setText(message);
    }
}
