package com.galvonex.yzj_trajectory.service;

import android.app.AlarmManager;
import android.content.Intent;

import com.galvonex.yzj_trajectory.utils.LogUtils;
import com.galvonex.yzj_trajectory.utils.TrajectoryProperties;
import com.galvonex.yzj_trajectory.yzj.TrajectoryManager;

public class TrajectoryLocationService extends BaseLocationService {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every start arms the next wake-up alarm 30 minutes ahead with id 1, or stops the service
     * when AlarmData says tracking should end.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            long time = System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR;
            AlarmData alarmData = new AlarmData(1, time);
            if (alarmData.isNeedEnd()) {
                stopForeground(true);
                stopSelf();
                return START_STICKY;
            }
            alarmData.set(this);
        } catch (Exception e) {
            LogUtils.getInstance().d("服务里面有异常：" + e.getMessage());
        }
        // The flag is cleared before locating, so only one start triggers this immediate fix.
        if (TrajectoryProperties.getFirstSign()) {
            TrajectoryProperties.setFirstSign(false);
            TrajectoryManager.getInstance().locationOnce(this, 1, System.currentTimeMillis());
        }

        return START_STICKY;
    }


}
