/*
 * Notifier for Android O and later that registers one notification channel per instance, chosen by
 * the NotifyChannelType passed to the constructor, and builds notifications bound to a channel id.
 * The app name serves as the channel's user-visible title.
 */
package com.melvenix.android.ui.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.melvenix.android.util.ClipboardUtils;
import com.tellhow.yzj.R;

/**
 * Android系统通知栏通知通道类。
 */
public final class ChannelNotifier extends AbstractNotifier {


    /**
     * Read once when the class loads; used as the title of every channel this class registers.
     */
    private static String appName = ClipboardUtils.getString(R.string.app_name);

    private NotifyChannelType channelType;

    @RequiresApi(api = Build.VERSION_CODES.O)
    ChannelNotifier(NotifyChannelType channelType) {

        this.channelType = channelType;

        // COMMON gets high importance and UPDATE_APP default importance, so only COMMON
        // notifications can pop up as heads-up.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        String title = appName;
        String channelId = null;

        switch (channelType) {

            case COMMON:
                channelId = NotifyChannelType.COMMON.getValue();
                importance = NotificationManager.IMPORTANCE_HIGH;
                createAndRegisterChannel(channelId, title, importance);

                break;
            case UPDATE_APP:
                channelId = NotifyChannelType.UPDATE_APP.getValue();
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                createAndRegisterChannel(channelId, title, importance);
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createAndRegisterChannel(String channelId, String title, int importance) {
        NotificationManager nm = this.getNotificationManager();
        NotificationChannel nc = createChannel(channelId, title, importance);

        // Registering an id that already exists keeps the user's settings for that channel, so
        // constructing another notifier for the same type does not reset them.
        nm.createNotificationChannel(nc);
    }

    NotifyChannelType getChannelType() {
        return channelType;
    }


    @Override
    public void cancelAll() {
        this.getNotificationManager().cancelAll();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    NotificationChannel createChannel(String channelId, String title, int importance) {
        // Lights are enabled in blue and the app badge is shown; the system keeps these settings
        // fixed once the channel exists.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, title, importance);

        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setShowBadge(true);
        return notificationChannel;
    }

    @Override
    public NotificationCompat.Builder createBuilder(Context context, String channelId) {

        // The builder is tied to the channel id, which must match a registered channel for the
        // notification to appear on Android O.
        return new NotificationCompat.Builder(context, channelId);
    }

}
