package com.galvonex.yzj_trajectory.service;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvonex.yzj_trajectory.utils.LogUtils;
import com.galvonex.yzj_trajectory.utils.ServiceUtils;
import com.galvonex.yzj_trajectory.yzj.TrajectoryManager;

public class TrajectoryWakeUpReceiver extends BroadcastReceiver {

    public static final String EXTRA_ID = "com.trajectory.id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra counts as 1. The next alarm gets id + 1, e.g. 1 becomes 2, due 30
        // minutes later.
        int id = intent.getIntExtra(EXTRA_ID, 1);
        LogUtils.getInstance().d("从广播中唤醒" + id);
        long currentTime = System.currentTimeMillis();

        AlarmData alarmData = new AlarmData(id + 1, currentTime + AlarmManager.INTERVAL_HALF_HOUR);
        if (alarmData.isNeedEnd()) {
            TrajectoryManager.getInstance().stopLocationService(context);
            return;
        }

        // If the service is running, locate now and rearm the alarm. Otherwise only start the
        // service; this branch sets no alarm itself.
        boolean serviceRunning = ServiceUtils.checkService(context);
        if (serviceRunning) {
            TrajectoryManager.getInstance().wakeCpu();

            TrajectoryManager.getInstance().locationOnce(context, 3, currentTime);
            alarmData.set(context);
        } else {
            TrajectoryManager.getInstance().startLocationService(context);
        }

    }
}
