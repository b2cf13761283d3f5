package com.galvonex.yzj_trajectory.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.galvonex.yzj_trajectory.R;

/**
 * Helpers that send the user to a device's autostart or background-management screen.
 */
public class MobileInfoUtils {

    /**
     * Both preferences persist. Once the user ticks "don't remind" or taps the settings button,
     * the dialog never shows again.
     */
    public static void doShowBatOptimizeDialog(Activity mAct) {
        //如果选中了不要提醒
        if (TrajectoryPrefs.getCheckBox()) {
            return;
        }
        //已经点击过去设置
        if (TrajectoryPrefs.getShowBackTips()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
        builder.setTitle(R.string.dialog_title_hint1);
        builder.setMessage(R.string.hint_battery_optimized1);
        builder.setPositiveButton(R.string.battery_optimize_dialog_button_set1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.getInstance().d("点击了去设置");
                // The flag is saved before jumping, so the dialog stays hidden even if the jump
                // falls back.
                TrajectoryPrefs.setShowBackTips(true);
                jumpStartInterface(mAct);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        View checkboxView = LayoutInflater.from(mAct).inflate(R.layout.battery_optimize_hint_dialog_checkbox_view1, null);
        builder.setView(checkboxView);
        CheckBox checkbox = checkboxView.findViewById(R.id.checkbox);
        // The choice is saved on every toggle, even if the dialog is then cancelled.
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            LogUtils.getInstance().d("点击了不再提醒:是否选中=" + isChecked);
            TrajectoryPrefs.setCheckBox(isChecked);
        });
        builder.create().show();
    }

    /**
     * Always returns false, whatever the device.
     */
    public static boolean isViVO() {
        return false;
    }

    //获取手机厂商
    private static String getMobileType() {
        return Build.MANUFACTURER;
    }

    /**
     * True only for this one model string, compared ignoring case.
     */
    private static boolean isHUAWEITL() {
        LogUtils.getInstance().d("手机类型：" + Build.MODEL);
        if (Build.MODEL.equalsIgnoreCase("LYA-TL00")) {
            return true;
        }
        return false;
    }

    /**
     * 跳转到加入保护的页面
     */
    public static void jumpStartInterface(Context context) {
        Intent intent = new Intent();
        try {
            // Needed because context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.e("MobileInfo", "******************当前手机型号为：" + getMobileType());
            ComponentName componentName = null;
            // Matches are case-sensitive except the one equalsIgnoreCase branch, so manufacturer
            // strings must match exactly.
            if (getMobileType().equals("Xiaomi")) {
                componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (getMobileType().equals("Letv")) {
                // Sets only an action. componentName stays null, so the intent resolves by action.
                intent.setAction("com.letv.android.permissionautoboot");
            } else if (getMobileType().equals("samsung")) {
                componentName = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity");
            } else if (getMobileType().equals("HUAWEI") || getMobileType().equalsIgnoreCase("honor")) {
                componentName = ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
            } else if (getMobileType().equals("vivo")) {
                componentName = new ComponentName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
            } else if (getMobileType().equals("Meizu")) {
                componentName = ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity");
            } else if (getMobileType().equals("OPPO")) {
                componentName = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
            } else if (getMobileType().equals("ulong")) {
                componentName = new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity");
            } else {
                // The else branch applies only to API 8 and below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                }
            }
            // Branches that leave componentName null resolve the target from the intent's action
            // and data.
            intent.setComponent(componentName);
            // A missing vendor screen throws ActivityNotFoundException, a RuntimeException, which
            // the catch below handles.
            context.startActivity(intent);
        } catch (Exception e) { //抛出异常就直接打开设置页面
            LogUtils.getInstance().d(getMobileType() + "手机设置后台管理时出现问题:" + e.getMessage());
            intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
