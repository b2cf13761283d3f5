/*
 * Saves a readable network status string when connectivity broadcasts arrive, but only on devices
 * below API 21; on API 21 and above it does nothing. It reads the mobile and Wi-Fi NetworkInfo,
 * builds the message in a reused StringBuffer and stores it through TrajectoryPrefs.
 */
package com.galvonex.yzj_trajectory.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.galvonex.yzj_trajectory.utils.TrajectoryPrefs;

/**
 * 网络变化广播
 */
public class NetWorkReceiver extends BroadcastReceiver {

    /**
     * Reused across broadcasts and cleared with setLength(0) before each build, so messages do not
     * pile up.
     */
    StringBuffer sb = new StringBuffer();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            @SuppressWarnings("deprecation")
            NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);    //gprs网络
            @SuppressWarnings("deprecation")
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);        //wifi
            sb.setLength(0);
            // If either NetworkInfo is null, for example on a device with no mobile network type,
            // both are reported as disconnected even when Wi-Fi is up.
            if (wifi != null && gprs != null) {
                if (wifi.isConnected() && gprs.isConnected()) {
                    sb.append("WIFI已连接,移动数据已连接,");
                    // Connected and available are reported separately, and the availability text
                    // only appears for a connected network.
                    sb.append("WIFI" + (wifi.isAvailable() ? "可用" : "不可用"));
                    sb.append("移动网络" + (!gprs.isAvailable() ? "不可用" : "可用"));
                } else if (wifi.isConnected() && !gprs.isConnected()) {
                    sb.append("WIFI已连接,移动数据已断开,");
                    sb.append("WIFI" + (wifi.isAvailable() ? "可用" : "不可用"));
                } else if (!wifi.isConnected() && gprs.isConnected()) {
                    sb.append("WIFI已断开,移动数据已连接,");
                    sb.append("移动网络" + (!gprs.isAvailable() ? "不可用" : "可用"));
                } else {
                    sb.append("WIFI已断开,移动数据已断开");
                }
            } else {
                sb.append("WIFI已断开,移动数据已断开");
            }
            TrajectoryPrefs.setNetStateStr(sb.toString());
        }
    }
}
