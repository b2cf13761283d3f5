/*
 * Builds and posts the app's status-bar notifications through the system NotificationManager,
 * leaving only builder and channel creation to subclasses. Each show method asks createBuilder for
 * a builder on the COMMON channel id, fills in icons, text, sound, vibration and a PendingIntent,
 * then builds the notification and posts it under the caller's id. showPushNotification also
 * applies quiet hours, a minimum gap between audible alerts, and the user's sound and vibrate
 * settings. It records each alert time in NotifyConfig.lastNotifyTime. The manager is fetched once
 * from the application context and cached per instance.
 */
package com.melvenix.android.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.NotifyConfig;
import com.melvenix.android.dao.UnreadCountDao;
import com.melvenix.android.data.prefs.NotifySettings;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.AlertPolicy;
import com.tellhow.yzj.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 通知器需要实现的方法。
 */

 abstract class AbstractNotifier {

    /**
     * Fixed id cleared by cancelNotifications; inside showIntentNotification the notificationId
     * parameter hides this field.
     */
    private static int notificationId = 88888;
    /**
     * Alerts that come sooner than this many milliseconds after the previous one are posted
     * silently; see showPushNotification.
     */
    private static int minAlertIntervalMillis = 1000;

    private NotificationManager notificationManager;

    abstract NotificationChannel createChannel(String channelId, String title, int importance);

    abstract NotificationCompat.Builder createBuilder(Context context, String channelId);

    /**
     * Looks up the system service from the application context on first use and returns the cached
     * instance afterwards.
     */
    NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) MelvenixApplication
                    .getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }

    /**
     * Removes only the notifications posted under the fixed id and under Integer.MAX_VALUE; all
     * others stay.
     */
    void cancelNotifications() {
        NotificationManager nm = this.getNotificationManager();
        nm.cancel(notificationId);
        nm.cancel(Integer.MAX_VALUE);
    }

    public void showIntentNotification(Context context, int notificationId, int smallIconRes, int largeIconRes, String tickerText, Intent intent,
                                       Uri sound) {
        // The notification id doubles as the PendingIntent request code, so with
        // FLAG_UPDATE_CURRENT a later call with the same id replaces the earlier intent's extras
        // instead of adding a second pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nb = createBuilder(context, NotifyChannelType.COMMON.value);

        int defaultSmallIconId = 0;
        // Falls back to the app's launcher icon when the requested small icon yields no drawable.
        Drawable drawable = context.getResources().getDrawable(smallIconRes);
        if (drawable == null) {
            defaultSmallIconId = context.getApplicationInfo().icon;
        } else {
            defaultSmallIconId = smallIconRes;
        }
        nb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconRes))
                .setSmallIcon(defaultSmallIconId).setDefaults(Notification.DEFAULT_VIBRATE).setTicker(tickerText)// 状态栏提示信息
                .setContentTitle(context.getString(R.string.push_content)).setContentText(tickerText).setContentIntent(contentIntent);// 点击跳转intent

        if (sound != null) {
            nb.setSound(sound);
        } else {
            // setDefaults replaces the earlier DEFAULT_VIBRATE value, so with no sound given the
            // notification gets both default sound and vibration plus the default notification
            // ringtone.
            nb.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            nb.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        nb.setPriority(NotificationCompat.PRIORITY_HIGH);

        Notification n = nb.build();
        this.getNotificationManager().notify(notificationId, n);
    }

    public void showRemoteViewNotification(Context context, int notificationId, RemoteViews remoteView, boolean isOngoing) {
        NotificationCompat.Builder nb = createBuilder(context, NotifyChannelType.COMMON.value);
        nb.setSmallIcon(R.drawable.notify_small_icon).setDefaults(Notification.DEFAULT_VIBRATE).setOngoing(isOngoing);
        nb.setPriority(NotificationCompat.PRIORITY_MAX);

        Notification n = nb.build();

        // The custom layout becomes the expanded view from Jelly Bean on, and the collapsed view
        // on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            n = nb.build();
            n.bigContentView = remoteView;
        }
        n.contentView = remoteView;

        this.getNotificationManager().notify(notificationId, n);
    }

    /**
     * 显示一条在线消息通知。
     *
     * @param context    上下文
     * @param pushMsg    消息附件
     * @param notifierId 通知器ID
     * @param allowQuiet 是否允许静音模式
     */
    public void showPushNotification(Context context, PushMessage pushMsg, int notifierId,
                                     boolean allowQuiet) {

        // 禁止推送消息通知
        if (allowQuiet && AlertPolicy.isQuietHours(context)
                && pushMsg.groupId.equals(NotifySettings.getCurrentGroupId())) {
            // The message is dropped entirely only when quiet mode is allowed, quiet hours are on
            // and the message belongs to the current group; returning here also leaves
            // lastNotifyTime untouched.
            return;
        }

        long currentAlertTime = System.currentTimeMillis();
        long lastAlertTime = NotifyConfig.lastNotifyTime;
        // The time is stored before the alert checks run, so silenced notifications also move the
        // window forward: with posts at 0, 800 and 1600 ms, each later one is 800 ms after the
        // previous and stays silent.
        NotifyConfig.lastNotifyTime = currentAlertTime; // 记录最近一次提醒的时间

        Intent intent = new Intent();
        intent.setClass(context, HomeMainFragmentActivity.class);

        intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE", pushMsg);
        // CLEAR_TOP brings an existing HomeMainFragmentActivity back to the top, and NEW_TASK lets
        // the activity start from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri contentUri = Uri.parse("emp" + AppConfig.schemeSuffix + "://embeded");
        intent.setData(contentUri);

        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // The request code is notifierId, so pushes sharing an id share one pending intent whose
        // extras hold the newest message.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifierId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nb = createBuilder(context, NotifyChannelType.COMMON.value);
        int drawableSmallIcon = 0;

        int smallIcon = R.drawable.notify_small_icon;
        Drawable drawable = context.getResources().getDrawable(smallIcon);
        if (drawable == null) {
            drawableSmallIcon = context.getApplicationInfo().icon;
        } else {
            drawableSmallIcon = smallIcon;
        }
        // These defaults give the default sound and a 250 ms vibration; the alert rules after the
        // priority may override both.
        nb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_large_icon))
                .setSmallIcon(drawableSmallIcon)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))// 设置默认的提示声音
                .setVibrate(new long[]{0, 250}) // 设置振动时间（毫秒）
                .setLights(Color.GREEN, 300, 1000) // 设置闪灯
                .setTicker(pushMsg.content)// 状态栏提示信息
                .setContentTitle(context.getString(R.string.push_content)).setContentText(pushMsg.content).setContentIntent(contentIntent);// 点击跳转intent
        nb.setPriority(NotificationCompat.PRIORITY_HIGH);
        // ///设置声音、震动提醒规则///
        if (currentAlertTime - lastAlertTime > minAlertIntervalMillis) { // 超过最小提醒间隔时间
            if (AlertPolicy.isAlertAllowed(context)) { // 提醒规则内的检查
                if (NotifySettings.isVibrateEnabled() || NotifySettings.isSoundEnabled()) {
                    if (!NotifySettings.isSoundEnabled()) {
                        nb.setSound(null);
                        nb.setVibrate(new long[]{0, 250});
                    } else if (!NotifySettings.isVibrateEnabled()) {
                        nb.setVibrate(new long[]{0, 0});
                        nb.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    }
                } else {
                    nb.setVibrate(new long[]{0, 0});
                    nb.setSound(null);
                }
            } else {
                nb.setVibrate(new long[]{0, 0});
                nb.setSound(null);
            }
        } else {
            nb.setVibrate(new long[]{0, 0});
            nb.setSound(null);
        }
        // ///结束提醒规则///
        Notification n = nb.build();

        try {
            // Sets the unread count on an extraNotification field when the Notification class has
            // one; where the lookup fails, the exception is only logged and the notification is
            // still posted.
            Field field = n.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(n);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount",
                    int.class);
            UnreadCountDao unreadCountDao = new UnreadCountDao(context);
            method.invoke(extraNotification, unreadCountDao.getUnreadCount());
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.getNotificationManager().notify(notifierId, n);
    }

    /**
     * Posts an already built notification under the given id as it is.
     */
    public void postNotification(NotifyChannelType channelType, int notificationId, Notification notification) {
        this.getNotificationManager().notify(notificationId, notification);
    }

    public void cancelAll() {
        this.getNotificationManager().cancelAll();
    }

    public void cancelNotification(int notificationId) {
        this.getNotificationManager().cancel(notificationId);
    }

    /**
     * The body is empty and neither subclass overrides it, so intents routed here have no effect.
     */
    public void handleIntent(Context context, Intent intent) {

    }

}
