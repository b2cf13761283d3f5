/*
 * Static helpers that build dialogs on an Activity. Each method first checks
 * ActivityUtils.isFinishing and, if it is true, returns null or returns without doing anything.
 * The two tips dialogs are shown here and clear a UserPrefs flag when closed. The other dialogs
 * built from a plain Dialog and a layout are returned without show(), so the caller must show
 * them. The remaining methods configure library dialog classes such as OptionDialog,
 * PersonListDialog, RedPacketDialog and TwoButtonDialog and return them.
 */
package com.dornemex.eas.eclite.support.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.dailog.OptionDialog;
import com.melvenix.android.dailog.PersonListDialog;
import com.melvenix.android.dailog.RedPacketDialog;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.ExclusiveRedPacketPerson;
import com.melvenix.android.domain.RedPacket;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ClipboardUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.tellhow.yzj.R;
import com.galvonex.utils.dialog.BaseDialog.OnButtonClickListener;
import com.galvonex.utils.dialog.DialogHelper;
import com.galvonex.utils.dialog.TwoButtonDialog;

import java.util.List;

public class DialogFactory {
	
	/**
	 * 提示模拟位置的对话框
	 */
	public static Dialog showMockLocationDialog(final Activity context) {
		// Callers must handle a null return when the activity is finishing.
		if (ActivityUtils.isFinishing(context)) {
			return null;
		}
		
		String message = ClipboardUtils.getString(R.string.mobilesign_mock_location);
		String btnLeftText = ClipboardUtils.getString(R.string.cancel);
		String btnRightText = context.getString(R.string.ext_484);
		// The right button launches the system developer-options screen through
		// Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS.
		OnButtonClickListener rightBtnClickListener = new OnButtonClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
				context.startActivity(intent);
			}
		};
		// The left button has no action of its own; it passes a non-null, empty listener.
		OnButtonClickListener leftBtnClickListener = new OnButtonClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
		return DialogHelper.showDialog(context, context.getString(R.string.ext_485), message, btnLeftText, leftBtnClickListener, btnRightText, rightBtnClickListener, true, true);
	}
	
	/**
	 * Builds and shows a titleless tips dialog and returns nothing.
	 */
	public static void showContactTipsDialog(final Activity context){
		if (ActivityUtils.isFinishing(context)) {
			return;
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		// Touching outside does not close it. It closes only through the button or a back-key
		// cancel, and both paths set the preference to false.
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(context).inflate(R.layout.ext_contact_tips, null);
		view.findViewById(R.id.mydialog_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() does not fire the OnCancelListener, so the button clears the
				// preference itself as well.
				dialog.dismiss();
				UserPrefs.setShowContactTips(false);
			}
		});
		dialog.setContentView(view);
		// A cancel, such as the back key, also sets the show-contact-tips preference to false.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				UserPrefs.setShowContactTips(false);
			}
		});
		Window window = dialog.getWindow();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();

		// The width is 77.5% of the default display width; for example, a 1080-pixel-wide screen
		// gives (int)(0.775 * 1080) = 837 pixels.
		lp.width = (int) (0.775 * display.getWidth()); // 设置宽度
		window.setAttributes(lp);
		// The transparent window background replaces the default dialog frame, so only the
		// inflated layout is drawn.
		window.setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
	}

	/**
	 * Same flow as showContactTipsDialog, but with the file_secret_tips layout and the
	 * show-file-secret-tips preference.
	 */
	public static void showFileSecretTipsDialog(final Activity context){
		if (ActivityUtils.isFinishing(context)) {
			return;
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(context).inflate(R.layout.file_secret_tips, null);
		view.findViewById(R.id.mydialog_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				UserPrefs.setShowFileSecretTips(false);
			}
		});
		dialog.setContentView(view);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				UserPrefs.setShowFileSecretTips(false);
			}
		});
		Window window = dialog.getWindow();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = (int) (0.775 * display.getWidth()); // 设置宽度
		window.setAttributes(lp);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
	}
	
	/**
	 * Returns the dialog unshown. A tap on the content view or outside the window dismisses it.
	 */
	public static Dialog showDeptGroupDialog(final Activity context) {
		if (ActivityUtils.isFinishing(context)) {
			return null;
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_dept_group, null);
		dialog.setContentView(view);
		// The listener sits on the root view, so a tap anywhere on the content closes the dialog.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Window win = dialog.getWindow();
		win.setGravity(Gravity.TOP | Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		win.setBackgroundDrawableResource(R.color.transparent);
		return dialog;
	}
	
	/**
	 * Same pattern as showDeptGroupDialog, using the colleague_role_tigs layout.
	 */
	public static Dialog showColleagueRoleDialog(final Activity context){
		if (ActivityUtils.isFinishing(context)) {
			return null;
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(context).inflate(R.layout.colleague_role_tigs, null);
		dialog.setContentView(view);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Window win = dialog.getWindow();
		win.setGravity(Gravity.TOP | Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		win.setBackgroundDrawableResource(R.color.transparent);
		return dialog;
	}
	
	public static Dialog showOptionDialog(Activity context, String title, String message, 
            String btnLeftText, OnButtonClickListener btnLeftClickListener, String btnRightText, OnButtonClickListener btnRightClickListener, boolean isCancelable, boolean isOnTouchOutside) {
	    // Delegates with topImgType 0.
	    return showOptionDialog(context, title, message, 0, btnLeftText, btnLeftClickListener, btnRightText, btnRightClickListener, isCancelable, isOnTouchOutside);
	}
	
	/**
	 * The caller chooses whether back-key cancel and outside-touch cancel are allowed. setContent
	 * receives the texts, the top image type and both button listeners.
	 */
	public static Dialog showOptionDialog(Activity context, String title, String message, int topImgType,
            String btnLeftText, OnButtonClickListener btnLeftClickListener, String btnRightText, OnButtonClickListener btnRightClickListener, boolean isCancelable, boolean isOnTouchOutside) {
	    if (ActivityUtils.isFinishing(context)) {
            return null;
	    }

	    OptionDialog dialog = new OptionDialog(context);
	    dialog.setCancelable(isCancelable);
	    dialog.setCanceledOnTouchOutside(isOnTouchOutside);
	    dialog.setContent(title, message, topImgType, btnLeftText, btnLeftClickListener, btnRightText, btnRightClickListener);

	    return dialog;
	}
	
	public static Dialog showPersonListDialog(Activity context, String title, String message, List<PersonDetail> personList, 
	        String type, String btnLeftText, OnButtonClickListener btnLeftClickListener, String btnRightText, OnButtonClickListener btnRightClickListener) {
	    // The defaults are topImgType 0, cancelable true and outside-touch cancel false.
	    return showPersonListDialog(context, title, message, 0, personList, type, btnLeftText, btnLeftClickListener, btnRightText, btnRightClickListener, true, false);
	}

	public static Dialog showPersonListDialog(Activity context, String title, String message, int topImgType, List<PersonDetail> personList, 
			String type, String btnLeftText, OnButtonClickListener btnLeftClickListener, String btnRightText, OnButtonClickListener btnRightClickListener, boolean isCancelable, boolean isOnTouchOutside) {
		if (ActivityUtils.isFinishing(context)) {
			return null;
		}

		final PersonListDialog dialog = new PersonListDialog(context);
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(isOnTouchOutside);
		dialog.setContent(title, message, topImgType, personList, type, btnLeftText, btnLeftClickListener, btnRightText, btnRightClickListener);
		return dialog;
	}
	
	/**
	 * The dialog is always cancelable, including by an outside touch. bestLuckMoneyNo goes to both
	 * the constructor and setContent, while ignoreRemain and ignoreUrl go only to the constructor.
	 */
	public static RedPacketDialog showRedPacketDialog(Activity context, String gtno, PersonDetail sender, RedPacket redPacket, RecMessageItem msgItem,  List<ExclusiveRedPacketPerson> eredPacketPersons, String bestLuckMoneyNo, int ignoreRemain, String ignoreUrl) {
		
		if (ActivityUtils.isFinishing(context)) {
			return null;
		}
		RedPacketDialog rpDialog = new RedPacketDialog(context, bestLuckMoneyNo,ignoreRemain,ignoreUrl);
		rpDialog.setCancelable(true);
		rpDialog.setCanceledOnTouchOutside(true);
		rpDialog.setContent(gtno, sender, redPacket, msgItem, eredPacketPersons, bestLuckMoneyNo);
		return rpDialog;
	}

	public static Dialog showQrCodeDialog(final Activity context, String icon, String name, Bitmap qrcodeBmp){
		if (ActivityUtils.isFinishing(context)) {
			return null;
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_qrcode, null);
		ImageView qrcodeIm = (ImageView) view.findViewById(R.id.im_qrcode_preview);
		ImageView iconView = (ImageView)view.findViewById(R.id.myqr_portrait_iv);
		LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.ll_qrcode_main);
		// Without a bitmap, the QR slot shows a placeholder drawable as its background instead of
		// an image.
		if(qrcodeBmp != null){
			qrcodeIm.setImageBitmap(qrcodeBmp);
		}else{
			qrcodeIm.setBackgroundResource(R.drawable.common_img_place_pic);
		}
		// The portrait is loaded from icon by ImageLoader, with common_img_people as the fallback
		// image.
		ImageLoader.load(context, icon, iconView, R.drawable.common_img_people);
		// This listener stops taps on the card from reaching the root view's dismiss listener
		// below. Taps on the root outside the card still close the dialog.
		mainLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 消费点击，点击内容区域不关闭对话框
			}
		});
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		Window win = dialog.getWindow();
		// Opens and closes with the qrcode_dialog_zoom window animation, over the popup_bg_v9
		// background.
		win.setWindowAnimations(R.style.qrcode_dialog_zoom);
		win.setBackgroundDrawableResource(R.color.popup_bg_v9);
		return dialog;
	}
	
	/**
	 * The dialog is always cancelable and is not cancelled by an outside touch, whatever the
	 * arguments. isCan and a fixed true are passed on to setContent in its own parameter order.
	 */
	public static TwoButtonDialog showTwoButtonDialog(Activity context, String title, String message, String leftText, String rightText, OnButtonClickListener leftListener, String titleText,
			OnButtonClickListener rightListener, boolean isCan) {
		if (ActivityUtils.isFinishing(context)) {
			return null;
		}

		TwoButtonDialog dialog = new TwoButtonDialog(context);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContent(title, message, leftText, rightText, leftListener, titleText, rightListener, isCan, true);
		return dialog;
	}
	
	/**
	 * Reuses the dialog_dept_group layout and overrides its texts for a department.
	 */
	public static Dialog showDeptGroupInfoDialog(final Activity context, String dept) {
		if (ActivityUtils.isFinishing(context)) {
			return null;
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_dept_group, null);
		// When dept is empty, the layout's default title and placeholder text stay. Otherwise the
		// title is the ext_478 format filled with dept, and the placeholder shows dept.
		if(!TextUtils.isEmpty(dept)){
			((TextView) view.findViewById(R.id.title)).setText(String.format(context.getString(R.string.ext_478), dept));
			((TextView) view.findViewById(R.id.center_placeHolder)).setText(dept);
		}
		((TextView) view.findViewById(R.id.row_one_text)).setText(R.string.ext_479);
		((TextView) view.findViewById(R.id.row_two_text)).setText(R.string.ext_480);
		((TextView) view.findViewById(R.id.row_three_text)).setText(R.string.ext_481);
		// Only the first three rows carry text here; rows four and five are hidden.
		view.findViewById(R.id.row_four).setVisibility(View.GONE);
		view.findViewById(R.id.row_five).setVisibility(View.GONE);
		dialog.setContentView(view);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Window win = dialog.getWindow();
		win.setGravity(Gravity.TOP | Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		win.setBackgroundDrawableResource(R.color.transparent);
		return dialog;
	}
	
}
