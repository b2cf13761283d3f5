/*
 * Builds a confirm dialog with coloured title and button texts; both short show overloads forward
 * to the full one with message colour 0, and the first also passes no cancel listener.
 */
package com.nj.wellsign.young.wellsignsdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.nj.wellsign.young.wellsignsdk.util.StringUtils;

/** A question with a cancel and a confirm button, each in its own colour. */
public class ClearScrawlDialog {
    private final Context context;

    public ClearScrawlDialog(Context context) {
        this.context = context;
    }

    public void show(String title, int titleColor, String message, String cancel, int cancelColor, String ok,
                     int okColor, View.OnClickListener onOk) {
        show(title, titleColor, message, 0, cancel, cancelColor, ok, okColor, onOk, null);
    }

    public void show(String title, int titleColor, String message, String cancel, int cancelColor, String ok,
                     int okColor, View.OnClickListener onOk, View.OnClickListener onCancel) {
        show(title, titleColor, message, 0, cancel, cancelColor, ok, okColor, onOk, onCancel);
    }

    /**
     * A messageColor of 0 means the default text colour, so a fully transparent message can't be
     * asked for.
     */
    public void show(String title, int titleColor, String message, int messageColor, String cancel, int cancelColor,
                     String ok, int okColor, final View.OnClickListener onOk, final View.OnClickListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(StringUtils.colorText(title, titleColor))
                .setNegativeButton(StringUtils.colorText(cancel, cancelColor), (d, w) -> {
                    if (onCancel != null) {
                        // Listeners get null in place of a View, so they must not use their
                        // argument; the dialog closes by itself after either button.
                        onCancel.onClick(null);
                    }
                })
                .setPositiveButton(StringUtils.colorText(ok, okColor), (d, w) -> {
                    if (onOk != null) {
                        onOk.onClick(null);
                    }
                });
        // With a null or empty message the dialog shows only the title and buttons.
        if (!StringUtils.isEmpty(message)) {
            builder.setMessage(messageColor == 0 ? new SpannableStringBuilder(message) : StringUtils.colorText(message, messageColor));
        }
        // The dialog stays cancelable, so back or an outside tap closes it without calling either
        // listener.
        builder.show();
    }
}
