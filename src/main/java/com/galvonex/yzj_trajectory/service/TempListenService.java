package com.galvonex.yzj_trajectory.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.galvonex.yzj_trajectory.R;

/**
 * Runs in the foreground and keeps two receivers registered for its whole lifetime: outgoing calls
 * and the in-process trajectory action.
 */
public class TempListenService extends Service {

    private PhoneReceiver phoneReceiver;
    private TrajectoryBroadcast trajectoryBroadcast;

    private static final String CHANNEL_ID = "com.appname.notification.channel";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registers both receivers before going foreground. onDestroy unregisters both, so both
        // must be registered here.
        registerPhone();

        // Below API 25 the service is made foreground with an empty notification. From API 26 it
        // needs a notification tied to a channel. API 25 runs neither branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            startForeground(1, new Notification());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
    }

    /**
     * LocalBroadcastManager delivers only broadcasts sent inside this process.
     */
    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galvonex.trajectory.action");
        trajectoryBroadcast = new TrajectoryBroadcast();
        LocalBroadcastManager.getInstance(this).registerReceiver(trajectoryBroadcast, filter);
    }

    private void registerPhone() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        phoneReceiver = new PhoneReceiver();
        this.registerReceiver(phoneReceiver, filter);

        register();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startForegroundNotification() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "示例", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("持续运行中");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.notify_small_icon).setContentTitle("示例应用")
                .setContentText("正在运行")
                .setAutoCancel(false)
                .setOngoing(true);

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26+ the channel must exist before startForeground posts a notification on it.
        nm.createNotificationChannel(channel);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(1118, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegister();
    }

    /**
     * Must stay paired with the registration in onCreate. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private void unRegister() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(trajectoryBroadcast);
        unregisterReceiver(phoneReceiver);
        phoneReceiver.stopListen(this);
    }
}
