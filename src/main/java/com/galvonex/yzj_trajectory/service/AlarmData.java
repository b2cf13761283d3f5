/*
 * Holds one scheduled wake-up for tracking: an id and a trigger timestamp. set() gets the
 * AlarmManager and then either stops the location service, when isNeedEnd reports the session is
 * over, or schedules an alarm for the stored time. isNeedEnd tests the saved TrajectoryProperties
 * flags in a fixed order (logout, no sign-in, sign-out, then the 4 to 5 o'clock window) and resets
 * them on the first match. The API level decides which AlarmManager call is used.
 */
package com.galvonex.yzj_trajectory.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galvonex.yzj_trajectory.utils.DateUtils;
import com.galvonex.yzj_trajectory.utils.LogUtils;
import com.galvonex.yzj_trajectory.utils.TrajectoryProperties;
import com.galvonex.yzj_trajectory.yzj.TrajectoryManager;

public class AlarmData {
    //闹钟触发的时间戳
    private long time;

    /**
     * Passed to TrajectoryWakeUpReceiver as the extra com.trajectory.id.
     */
    private int id;

    public AlarmData(int id,long time){
        this.id = id;
        this.time = time;
    }

    private PendingIntent getIntent(Context context){
        Intent intent = new Intent(context, TrajectoryWakeUpReceiver.class);
        intent.putExtra("com.trajectory.id", id);
        // The request code is fixed and FLAG_UPDATE_CURRENT is set, so every AlarmData maps to the
        // same PendingIntent. Scheduling a new one replaces the earlier alarm and updates the id
        // extra.
        return PendingIntent.getBroadcast(context, 3654, intent,PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void reset(){
        TrajectoryProperties.setReset();
    }

    private void setAlarm(Context context , AlarmManager alarmManager, long alertTime) {
        if(isNeedEnd()){
            TrajectoryManager.getInstance().stopLocationService(context);
        }else {
            // From Lollipop on, setAlarmClock is used. The service PendingIntent is only the alarm
            // clock's show intent; the broadcast is what fires at alertTime.
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(context, TrajectoryLocationService.class);
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(alertTime,pendingIntent),getIntent(context));
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                // Since KitKat, set() may be delayed, so setExact keeps the trigger on time.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP,alertTime,getIntent(context));
            }else{
                alarmManager.set(AlarmManager.RTC_WAKEUP,alertTime,getIntent(context));
            }
        }
    }

    /**
     * Has side effects: the first matching condition calls reset() before returning true, so a
     * second call sees the cleared state. false means tracking goes on.
     */
    public boolean isNeedEnd() {
        //1：登出
        if (TrajectoryProperties.getLogout()) {
            LogUtils.getInstance().d("账号退出，关闭服务");
            reset();
            return true;
        }
        //2：没有上班签入
        else if (!TrajectoryProperties.getSignIn()) {
            LogUtils.getInstance().d("没有上班签入，关闭服务");
            reset();
            return true;
        }
        //3：点击下班签到
        else if (TrajectoryProperties.getSignOut()) {
            LogUtils.getInstance().d("点击下班签到，关闭服务");
            reset();
            return true;
        }
        //4：当4点到5点之间，则进行关闭
        else {
            long currentTime = System.currentTimeMillis();
            // Both comparisons are strict: exactly 04:00:00.000 today does not match, while 04:30
            // does.
            if (currentTime > DateUtils.getTodayHourTime(4) && currentTime < DateUtils.getTodayHourTime(5)) {
                LogUtils.getInstance().d("忘记点击下班签到，在4点5点之间进行关闭");
                reset();
                return true;
            }
        }
        return false;
    }

    public void set(Context context) {
        setAlarm(context, (AlarmManager) context.getSystemService(Context.ALARM_SERVICE), time);
    }
}
