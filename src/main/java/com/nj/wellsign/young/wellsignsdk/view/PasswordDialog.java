/*
 * Shows a modal password prompt whose field masks input; onOk receives the typed string, which may
 * be empty.
 */
package com.nj.wellsign.young.wellsignsdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.nj.wellsign.young.wellsignsdk.callback.TextCallback;
import com.nj.wellsign.young.wellsignsdk.util.StringUtils;

/** Asks for a document's password: confirm hands the typed text on, cancel calls onCancel. */
public class PasswordDialog {
    private final Context context;

    public PasswordDialog(Context context) {
        this.context = context;
    }

    public void show(String title, int titleColor, String hint, int hintColor, String cancel, int cancelColor,
                     String ok, int okColor, final TextCallback onOk, final View.OnClickListener onCancel) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Not cancelable, so back and outside taps do nothing and a button press is the way out;
        // both callbacks must be non-null, since they are called without a check, and onCancel
        // receives null as its View.
        new AlertDialog.Builder(context)
                .setTitle(StringUtils.colorText(title, titleColor))
                .setMessage(StringUtils.colorText(hint, hintColor))
                .setView(input)
                .setCancelable(false)
                .setNegativeButton(StringUtils.colorText(cancel, cancelColor), (d, w) -> onCancel.onClick(null))
                .setPositiveButton(StringUtils.colorText(ok, okColor), (d, w) -> onOk.onTextResult(input.getText().toString()))
                .show();
    }
}
