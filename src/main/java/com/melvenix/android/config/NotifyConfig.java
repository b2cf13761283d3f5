package com.melvenix.android.config;

public class NotifyConfig {

    /**
     * Whether the user lets the app post notifications.
     */
    public static boolean isEnabled() {
        return android.support.v4.app.NotificationManagerCompat.from(MelvenixApplication.getContext()).areNotificationsEnabled();
    }

    /**
     * 最近一次提醒的时间
     */
    public static long lastNotifyTime = 0;
}
