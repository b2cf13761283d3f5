/*
 * Classifies the active connection into a code from 0 to 4 and turns it into a label, to which
 * getNetState appends a status text kept in TrajectoryPrefs. On API 24 and later, registerNetState
 * installs a default-network callback that rewrites that text on each connectivity event. Below
 * API 24 it registers a NetWorkReceiver instead. The singleton holds whichever listener was
 * installed so that unRegisterNetState can remove it.
 */
package com.galvonex.yzj_trajectory.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.galvonex.yzj_trajectory.service.NetWorkReceiver;

public class NetUtils {

    /**
     * getAPNType codes are 0 for none, 1 for Wi-Fi, 2 for 2G or other mobile, 3 for 3G and 4 for
     * 4G; only 1 and 3 have named constants.
     */
    private static final int NETTYPE_WIFI = 1;
    private static final int NETTYPE_CMNET = 3;

    private NetUtils() {
    }

    private NetWorkReceiver netWorkReceiver;

    /**
     * Holder idiom: INSTANCE is built once, when getInstance first loads this class, and JVM class
     * initialisation guards against concurrent creation.
     */
    private static class SingleHolder {
        private static NetUtils INSTANCE = new NetUtils();
    }

    public static NetUtils getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * A network that is neither Wi-Fi nor mobile, such as Ethernet, keeps code 0 and so reads the
     * same as no network.
     */
    private static int getAPNType(Context context) {
        int netType = 0;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressLint("MissingPermission") NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = NETTYPE_WIFI;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = networkInfo.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            boolean isRoaming = mTelephony.isNetworkRoaming();
            // Roaming LTE fails this test and every later one, so it ends in the final else as 2.
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE && !isRoaming) {
                netType = 4;
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !isRoaming) {
                // Because && binds tighter than ||, roaming only excludes EVDO_0; UMTS or HSDPA
                // give 3 even while roaming.
                netType = NETTYPE_CMNET;
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE) {
                netType = 2;
            } else {
                // any other mobile network counts as 2G
                netType = 2;
            }
        }
        return netType;
    }

    /**
     * A missing setting reads as 0, meaning off; any nonzero stored value counts as on.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Every code getAPNType returns has a case, so a label is always added, followed by the stored
     * status text; for example, Wi-Fi gives the Wi-Fi label, a space, then that text.
     */
    public static String getNetState(Context context) {
        StringBuffer buffer = new StringBuffer();
        switch (NetUtils.getAPNType(context)) {
            case 0:
                buffer.append("没有网络 ");
                break;
            case NETTYPE_WIFI:
                buffer.append("WIFI网络 ");
                break;
            case 2:
                buffer.append("2G网络 ");
                break;
            case NETTYPE_CMNET:
                buffer.append("3G网络 ");

                break;
            case 4:
                buffer.append("4G网络 ");
                break;
        }
        return buffer.append(TrajectoryPrefs.getNetStateStr()).toString();
    }


    private ConnectivityManager.NetworkCallback networkCallback;


    /**
     * Each call replaces the stored callback or receiver, so only the latest registration can
     * later be removed through unRegisterNetState.
     */
    public void registerNetState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkCallback = new ConnectivityManager.NetworkCallback(){

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    TrajectoryPrefs.setNetStateStr("当前网络正常使用");
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                    TrajectoryPrefs.setNetStateStr("当前网络正在断开连接");
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    TrajectoryPrefs.setNetStateStr("当前网络已经断开连接");
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    TrajectoryPrefs.setNetStateStr("当前网络不可用");
                }
            };
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }else {
            netWorkReceiver = new NetWorkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(netWorkReceiver,filter);
        }
    }

    /**
     * Takes the same API branch as registration; the null checks make it do nothing if that branch
     * never registered anything.
     */
    public void unRegisterNetState(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        }else {
            if(netWorkReceiver != null) {
                context.unregisterReceiver(netWorkReceiver);
            }
        }
    }




}
