/*
 * Base foreground service for location tracking. onCreate registers a PhoneReceiver for
 * outgoing-call and phone-state broadcasts and moves the service to the foreground; onDestroy
 * undoes both. onStartCommand repeats the same stored stop checks that AlarmData and
 * DateTimeChangeReceiver use. When tracking is over it resets the properties and stops itself;
 * otherwise it returns START_STICKY. count is protected and is only read here, in the start log.
 */
package com.galvonex.yzj_trajectory.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.galvonex.yzj_trajectory.R;
import com.galvonex.yzj_trajectory.utils.DateUtils;
import com.galvonex.yzj_trajectory.utils.LogUtils;
import com.galvonex.yzj_trajectory.utils.TrajectoryProperties;

/**
 * 定位服务
 */
public class BaseLocationService extends Service {

    /**
     * The channel with this id is created in startForegroundNotification, on API 26 and above.
     */
    private static final String CHANNEL_ID = "com.appname.notification.channel";

    private PhoneReceiver phoneReceiver;

    private void registerPhone(){
        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

        // Kept in a field so onDestroy can unregister this same instance and stop its telephony
        // listener.
        phoneReceiver = new PhoneReceiver();
        registerReceiver(phoneReceiver, phoneFilter);
    }

    protected int count = 0;

    private void reset() {
        TrajectoryProperties.setReset();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerPhone();
        //适配Android8.0，建立前台服务
        try {
            // Below API 25 a blank Notification is used to enter the foreground, and API 26 and
            // above use a channel notification. On API 25 neither branch runs, so startForeground
            // is not called.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                startForeground(1,new Notification());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotification();
            }
        }catch (Exception e){
        	// An exception from startForeground is logged and swallowed, so onCreate still
        	// finishes with the receiver registered.
        	LogUtils.getInstance().d("startForeground 报错，原因是" + e.getMessage());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startForegroundNotification(){

        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "示例", NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription("持续运行中");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,CHANNEL_ID);
        builder.setSmallIcon(R.drawable.notify_small_icon).setContentTitle("示例云")
                .setContentText("正在运行")
                .setAutoCancel(false).setOngoing(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        Notification notification = builder.build();
        // The assignment replaces the flags produced by build() instead of adding to them.
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        // This id differs from the 1 used on older APIs; startForeground only requires a non-zero
        // id.
        startForeground(1118,notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        // phoneReceiver is only assigned in onCreate, so this teardown relies on onCreate having
        // run. The receiver is unregistered first, then its telephony listener is detached.
        unregisterReceiver(phoneReceiver);
        phoneReceiver.stopListen(this);
        LogUtils.getInstance().d("服务终止了");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.getInstance().d("开启定位服务" + count);
        //1：登出
        if (TrajectoryProperties.getLogout()) {
            LogUtils.getInstance().d("账号退出，关闭服务");
            reset();
            stopSelf();
            // stopSelf together with START_NOT_STICKY keeps the system from restarting a service
            // whose session has ended.
            return START_NOT_STICKY;
        }
        //2：没有上班签入
        else if (!TrajectoryProperties.getSignIn()) {
            LogUtils.getInstance().d("没有上班签入，关闭服务");
            reset();
            stopSelf();
            return START_NOT_STICKY;
        }
        //3：点击下班签到
        else if (TrajectoryProperties.getSignOut()) {
            LogUtils.getInstance().d("点击下班签到，关闭服务");
            reset();
            stopSelf();
            return START_NOT_STICKY;
        }
        //4：当4点到5点之间，则进行关闭
        else {
            long currentTime = System.currentTimeMillis();
            if (currentTime > DateUtils.getTodayHourTime(4) && currentTime < DateUtils.getTodayHourTime(5)) {
                LogUtils.getInstance().d("忘记点击下班签到，在4点5点之间进行关闭");
                reset();
                stopSelf();
                return START_NOT_STICKY;
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again, possibly with a null intent, and repeats these checks.
        return START_STICKY;
    }

}
