/*
 * Handles time-change broadcasts by deciding whether a half-hourly location fix is due. onReceive
 * first runs isNeedEnd (the same ordered stop checks, with a reset on a match). Then it compares
 * the current time with the stored first-sign time and moves that timestamp forward thirty minutes
 * before asking for a single location.
 */
package com.galvonex.yzj_trajectory.service;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvonex.yzj_trajectory.utils.DateUtils;
import com.galvonex.yzj_trajectory.utils.LogUtils;
import com.galvonex.yzj_trajectory.utils.TrajectoryProperties;
import com.galvonex.yzj_trajectory.yzj.TrajectoryManager;

/**
 * 时间改变
 */
public class DateTimeChangeReceiver extends BroadcastReceiver {

    private long lastTime = 0;
    private void reset(){
        TrajectoryProperties.setReset();
    }

    /**
     * 判断是否需要停止定位，需要时重置状态并返回true
     */
    public boolean isNeedEnd(){
        //1：登出
        if(TrajectoryProperties.getLogout()){
            LogUtils.getInstance().d("账号退出，关闭服务");
            reset();
            return true;
        }
        //2：没有上班签入
        else if(!TrajectoryProperties.getSignIn()){
            LogUtils.getInstance().d("没有上班签入，关闭服务");
            reset();
            return true;
        }
        //3：点击下班签到
        else if(TrajectoryProperties.getSignOut()){
            LogUtils.getInstance().d("点击下班签到，关闭服务");
            reset();
            return true;
        }
        //4：当4点到5点之间，则进行关闭
        else {
            long currentTime = System.currentTimeMillis();
            if(currentTime > DateUtils.getTodayHourTime(4) && currentTime < DateUtils.getTodayHourTime(5) ) {
                LogUtils.getInstance().d("忘记点击下班签到，在4点5点之间进行关闭");
                reset();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.getInstance().d("从时间改变中唤醒" + DateUtils.getDate2String(TrajectoryProperties.getFirstSignTime()));
        if(isNeedEnd()){
            return;
        }
        // Example: first-sign time 09:00, now 09:47. The gap of 47 minutes is at least 30, so the
        // stored time becomes 09:30 and 09:30 is passed to locationOnce. Only one half-hour step
        // is taken per broadcast, so after a long gap it catches up one step at a time.
        if(System.currentTimeMillis() - TrajectoryProperties.getFirstSignTime() >= AlarmManager.INTERVAL_HALF_HOUR){
            TrajectoryProperties.setFirstSignTime(TrajectoryProperties.getFirstSignTime()  + AlarmManager.INTERVAL_HALF_HOUR);
            // The CPU is woken before the one-shot fix is requested. The fix is tagged with the
            // advanced slot time, not the current time.
            TrajectoryManager.getInstance().wakeCpu();
            TrajectoryManager.getInstance().locationOnce(context,3,TrajectoryProperties.getFirstSignTime());
        }
    }
}
