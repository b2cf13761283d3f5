/*
 * Handles two broadcasts: a completed daily attendance and a forced logout. For a manual
 * (non-intelligent) attendance it takes the user's oid from the runtime service and asks
 * TrajectoryManager for that person's sign settings; an intelligent attendance returns early.
 * Logout saves the logout flag and stops the location service.
 */
package com.galvonex.yzj_trajectory.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.AppContextHolder;
import com.galvonex.yzj_trajectory.utils.LogUtils;
import com.galvonex.yzj_trajectory.utils.TrajectoryProperties;
import com.galvonex.yzj_trajectory.yzj.TrajectoryManager;

/**
 * 签到成功广播
 */
public class SignSuccessReceiver extends BroadcastReceiver {
    // 上班中
    public static final String WORK_START = "START";
    // 下班
    public static final String WORK_END = "END";

    public static final String EXTRA_DA_WORK_TYPE = "extra_attend_work_type";
    /**
     * Unlike the other keys it is package-private and not static. It names the extra that carries
     * the intelligent flag.
     */
    String EXTRA_DA_IS_INTELLIGENT = "extra_attend_is_intelligent";

    public static final String ACTION_DAILY_ATTEND_COMPLETED =
            "com.melvenix.client.action.ACTION_DAILY_ATTEND_COMPLETED";
    //收到退出通知后停止定位
    public static final String ACTION_KICK_LOGOUT =
            "com.melvenix.android.util.ActivityIntentTools.KICK_LOGOUT";


    @Override
    public void onReceive(Context context, Intent intent) {
        if(ACTION_DAILY_ATTEND_COMPLETED.equals(intent.getAction())){
            // If the extra is missing it defaults to false, so the broadcast is treated as a
            // manual sign.
            boolean isAutomatic = intent.getBooleanExtra(EXTRA_DA_IS_INTELLIGENT,false);
            if(isAutomatic){
                LogUtils.getInstance().d("智能签到不弹窗");
                return;
            }
            String type = intent.getStringExtra(EXTRA_DA_WORK_TYPE);
            // type is only logged; this branch does not check it against WORK_START or WORK_END.
            LogUtils.getInstance().d(type + "签到");
            IRuntimeService runtimeService = (IRuntimeService) AppContextHolder.getInstance().getService("runtime");
            TrajectoryManager.getInstance().getPersonSignSetting(runtimeService.oid());
        }else if(ACTION_KICK_LOGOUT.equals(intent.getAction())){
            LogUtils.getInstance().d("本地广播接收到退出指令");
            // The flag is saved before stopping, so later isNeedEnd and onStartCommand checks also
            // see the logout and stop.
            TrajectoryProperties.setLogOut(true);
            TrajectoryManager.getInstance().stopLocationService(context);
        }
    }
}
