package com.melvenix.android.config;

public class NotifyConfig {

    /**
     * 最近一次提醒的时间
     */
    public static long lastNotifyTime = 0;
}
