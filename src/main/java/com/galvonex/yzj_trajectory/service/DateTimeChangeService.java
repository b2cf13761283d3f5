/*
 * A location service that listens for the system minute tick for as long as it lives.
 */
package com.galvonex.yzj_trajectory.service;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * 定位服务：以系统每分钟的时间广播驱动 DateTimeChangeReceiver 补齐每半小时的定位
 */
public class DateTimeChangeService extends BaseLocationService {

    private DateTimeChangeReceiver dateTimeChangeReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        dateTimeChangeReceiver = new DateTimeChangeReceiver();
        // The minute tick reaches only receivers registered in code, so it is registered here and
        // removed in onDestroy.
        registerReceiver(dateTimeChangeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(dateTimeChangeReceiver);
        super.onDestroy();
    }
}
