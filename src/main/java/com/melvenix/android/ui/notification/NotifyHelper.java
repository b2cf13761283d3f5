/*
 * Process-wide entry point that routes every notification call to a notifier suited to the running
 * Android version. On Android O and later it keeps one ChannelNotifier and rebuilds it whenever a
 * different channel type is requested; earlier versions share one LegacyNotifier. Most calls go
 * through the COMMON channel; only createBuilder and postNotification let the caller pick the
 * type.
 */
package com.melvenix.android.ui.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.melvenix.android.domain.PushMessage;

/**
 * 通知辅助类。
 */

public class NotifyHelper {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile NotifyHelper instance;

    private ChannelNotifier channelNotifier;
    private LegacyNotifier legacyNotifier;

    public static NotifyHelper getInstance() {
        if (instance == null) {
            synchronized (NotifyHelper.class) {
                if (instance == null) {
                    instance = new NotifyHelper();
                }
            }
        }
        return instance;
    }

    private NotifyHelper() {
    }


    private AbstractNotifier getActiveNotifier() {
        // Show and cancel calls all use COMMON, so after a call for UPDATE_APP the next one here
        // replaces the cached notifier again.
        return this.selectNotifier(NotifyChannelType.COMMON);
    }

    private AbstractNotifier selectNotifier(NotifyChannelType channelType) {
        AbstractNotifier notifier = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Only one channel notifier is cached: alternating COMMON and UPDATE_APP requests
            // construct a new one, and register its channel again, on each switch.
            if (channelNotifier == null || channelNotifier.getChannelType() != channelType) {
                channelNotifier = new ChannelNotifier(channelType);
            }

            notifier = channelNotifier;
        } else {

            // Before O the channel type is ignored, so one legacy notifier serves both types.
            if (legacyNotifier == null) {
                legacyNotifier = new LegacyNotifier();
            }

            notifier = legacyNotifier;
        }

        return notifier;
    }

    /**
     * 取消固定ID的通知。
     */
    public void cancelNotifications() {
        this.getActiveNotifier().cancelNotifications();
    }

    /**
     * 创建通知构建器
     *
     * @param context     上下文环境用于获取
     * @param channelType 通道类型
     * @return 通知构建器
     */
    public NotificationCompat.Builder createBuilder(Context context, NotifyChannelType channelType) {

        // The builder gets the requested type's channel id, e.g. UPDATE_APP yields a builder on
        // yzj_notification_channel_update_app.
        return this.selectNotifier(channelType).createBuilder(context, channelType.getValue());
    }


    /**
     * 显示一个带Intent的通知。
     *
     * @param context      上下文信息
     * @param notifierId   通知Id
     * @param smallIconRes 小图标
     * @param largeIconRes 大图标
     * @param tickerText   在状态区域显示的一个短信
     * @param intent       要导航的Intent
     */
    public void showIntentNotification(Context context, int notifierId, int smallIconRes, int largeIconRes, String tickerText, Intent intent,
                                       @Nullable Uri sound) {

        this.getActiveNotifier().showIntentNotification(context, notifierId, smallIconRes, largeIconRes, tickerText, intent, sound);
    }


    public void showRemoteViewNotification(Context context, int notificationId, RemoteViews remoteView, boolean isOngoing) {

        this.getActiveNotifier().showRemoteViewNotification(context, notificationId, remoteView, isOngoing);
    }

    /**
     * 显示一条在线消息通知。
     *
     * @param context    上下文
     * @param pushMsg    消息附件
     * @param notifierId 通知器ID
     * @param allowQuiet 是否允许静音模式
     */
    public void showPushNotification(Context context, PushMessage pushMsg, int notifierId, boolean allowQuiet) {

        this.getActiveNotifier().showPushNotification(context, pushMsg, notifierId, allowQuiet);
    }

    public void postNotification(NotifyChannelType channelType, int notificationId, Notification notification) {
        // Selecting by the given type registers that type's channel on Android O before the
        // notification is posted.
        this.selectNotifier(channelType).postNotification(channelType, notificationId, notification);
    }

    /**
     * 取消所有通知
     */
    public void cancelAll() {
        // cancelAll clears every notification of the app, whichever channel posted it.
        this.getActiveNotifier().cancelAll();
    }

    /**
     * 取消指定的通知
     *
     * @param notificationId 通知Id
     */
    public void cancelNotification(int notificationId) {
        this.getActiveNotifier().cancelNotification(notificationId);
    }

    public void handleIntent(Context context, Intent intent){
        this.getActiveNotifier().handleIntent(context, intent);
    }

}
