/*
 * Two helpers that show message dialogs through DialogHelper.showMessage, with button labels taken
 * from string resources via ClipboardUtils.getString.
 */
package com.dornemex.eas.eclite.support.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.melvenix.android.util.ClipboardUtils;
import com.melvenix.android.util.StringUtils;
import com.tellhow.yzj.R;
import com.galvonex.utils.dialog.BaseDialog.OnButtonClickListener;
import com.galvonex.utils.dialog.DialogHelper;

public class MessageDialogs {
	public static void showConfirmDialog(Activity context, String msg, final DialogInterface.OnClickListener listener) {
		// A null or empty msg falls back to the no-network message.
		String message = StringUtils.isNullOrEmpty(msg) ? ClipboardUtils.getString(R.string.request_no_network_1) : msg;
		String btnRight = ClipboardUtils.getString(R.string.btn_dialog_ok);
		String btnLeft = ClipboardUtils.getString(R.string.btn_dialog_cancel);
		// Only the OK button has a handler. Cancel passes a null listener.
		DialogHelper.showMessage(context, null, message, btnLeft, null, btnRight, new OnButtonClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The callback gets a null DialogInterface and which = 0, so the listener must
					// not use the dialog argument.
					listener.onClick(null, 0);
				}
			}
		});
	}
	
	/**
	 * Shows msg as given, with no fallback, and one OK button that has no listener.
	 */
	public static void showOkDialog(Activity context, String msg) {
		String ok = ClipboardUtils.getString(R.string.btn_dialog_ok);
		DialogHelper.showMessage(context, null, msg, ok, null);
	}

}
