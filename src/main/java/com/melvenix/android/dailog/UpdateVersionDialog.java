/*
 * A dialog that offers a new version. The setters fill in the version name, description and
 * confirm text, and the owner's listener hears both buttons together with the state of the ignore
 * box. As a DownloadProgressListener it shows download messages, which may arrive from any thread,
 * on the main thread, and it closes itself when state 2 arrives. setForceUpdate hides cancel and
 * stops the user from dismissing the dialog.
 */
package com.melvenix.android.dailog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvenix.android.upgrade.DownloadProgressListener;
import com.tellhow.yzj.R;

/**
 * 新版本提示：版本、说明、下载进度；可选“忽略此版本”
 */
public class UpdateVersionDialog extends Dialog implements DownloadProgressListener {

    public interface OnButtonClickListener {
        /**
         * @param state 是否勾选了忽略此版本
         */
        void onClick(View view, boolean state);
    }

    private final TextView versionName;
    private final TextView description;
    private final TextView progress;
    private final CheckBox ignore;
    private final Button confirm;
    private final Button cancel;
    private final Handler main = new Handler(Looper.getMainLooper());

    public UpdateVersionDialog(Context context, int style, final OnButtonClickListener listener, boolean showIgnore) {
        super(context, style);
        setContentView(R.layout.dialog_update_version);
        versionName = findViewById(R.id.update_version_name);
        description = findViewById(R.id.update_description);
        progress = findViewById(R.id.update_progress);
        ignore = findViewById(R.id.update_ignore);
        confirm = findViewById(R.id.confirm_btn);
        cancel = findViewById(R.id.cancle_btn);
        // The box is only hidden, not removed, so its checked state is still read on every click.
        ignore.setVisibility(showIgnore ? View.VISIBLE : View.GONE);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, ignore.isChecked());
                // Only cancel closes the dialog here; confirm leaves it open, and onProgress can
                // then show messages in it and dismiss it on state 2.
                if (v == cancel) {
                    dismiss();
                }
            }
        };
        confirm.setOnClickListener(click);
        cancel.setOnClickListener(click);
    }

    public void setVersionName(String name) {
        versionName.setText(name);
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    public void setForceUpdate(boolean force) {
        cancel.setVisibility(force ? View.GONE : View.VISIBLE);
        // When forced, no cancel button is shown and the back key can't cancel the dialog; the
        // button comes back when force is false.
        setCancelable(!force);
    }

    public void setConfirmText(String text) {
        confirm.setText(text);
    }

    public void showDialog() {
        show();
    }

    @Override
    public void onProgress(final String message, final int state) {
        // Posted to the main looper because views may only be changed on the main thread, and
        // progress may be reported from elsewhere.
        main.post(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.VISIBLE);
                progress.setText(message);
                // State 2 closes the dialog after the message is set; any other state only updates
                // the text.
                if (state == 2) {
                    dismiss();
                }
            }
        });
    }
}
