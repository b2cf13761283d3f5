/*
 * Wraps the Baidu LocationClient in a lazily created singleton that answers one location request
 * at a time for a trajectory line. requestLocation stores the caller's listener and line id.
 * startLocation then registers a new inner listener stamped with the current position time,
 * applies the options and starts or restarts the client. The first result stops the client and
 * unregisters that listener, then reports either a parsed success or a failure with error type,
 * code and message. The caller's listener and line are shared fields, so a new request replaces
 * those of a pending one.
 */
package com.galvonex.yzj_trajectory.location.baidu;

import android.support.annotation.NonNull;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galvonex.android.service.base.AppContextHolder;
import com.galvonex.yzj_trajectory.location.LocationErrorType;
import com.galvonex.yzj_trajectory.location.YZJLocation;
import com.galvonex.yzj_trajectory.location.YZJLocationListener;
import com.galvonex.yzj_trajectory.utils.LogUtils;
import com.galvonex.yzj_trajectory.utils.TrajectoryProperties;

/**
 * 百度定位
 */
public class BaiduLocationManager {

    private LocationClient mLocationClient;
    private InnerLocationListener innerLocationListener;
    private YZJLocationListener mYZJLocationListener;
    /**
     * Only these two loc types count as success in onReceiveLocation; every other code takes the
     * failure path.
     */
    private static final int GPS_LOCATION_SUCCESS = 61;//GPS定位结果，GPS定位成功
    private static final int NETWORK_LOCATION_SUCCESS = 161;//网络定位结果
    /**
     * Read when a result arrives, not when the request starts, so a result carries the line of the
     * latest requestLocation call.
     */
    private long line; //线路号

    private BaiduLocationManager() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(AppContextHolder.getContext().getApplicationContext());
        }
    }

    private static class SingleHolder {
        /**
         * Built on the first getInstance call, which reads the application context through
         * AppContextHolder at that moment.
         */
        private static BaiduLocationManager INSTANCE = new BaiduLocationManager();
    }

    public static BaiduLocationManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    @NonNull
    private LocationClientOption getDefaultOption(boolean headingDirection) {
        LocationClientOption locOption = new LocationClientOption();
        locOption.setLocationMode(headingDirection ? LocationClientOption.LocationMode.Device_Sensors : LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备

        locOption.setOpenGps(true);//可选，默认false，设置是否使用gps

        locOption.setCoorType("gcj02");//可选，默认gcj02，设置返回的定位结果坐标系
        // A 2000 ms scan span would repeat results, but onReceiveLocation stops the client on the
        // first one, so each request yields one delivery.
        locOption.setScanSpan(2000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        locOption.setLocationNotify(true);//可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        locOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        locOption.setIsNeedLocationDescribe(true);//可选，设置是否需要返回位置语义化信息，可以在BDLocation.getLocationDescribe()中得到数据，ex:"在天安门附近"， 可选，默认false
        locOption.setIsNeedLocationPoiList(false);//可选，设置是否需要返回位置POI信息，可以在BDLocation.getPoiList()中得到数据
        locOption.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

        locOption.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
        locOption.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        locOption.disableCache(true);//禁止启用缓存定位
        locOption.setTimeOut(6 * 1000);//6s超时
        return locOption;
    }

    private class InnerLocationListener extends BDAbstractLocationListener {
        /**
         * Position time captured when this request began; it is stamped on a success and passed to
         * onError on a failure.
         */
        private long time = 0L;

        public InnerLocationListener(long time) {
            this.time = time;
        }

        @Override
        public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
            super.onConnectHotSpotMessage(connectWifiMac, hotSpotState);
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
            super.onLocDiagnosticMessage(locType, diagnosticType, diagnosticMessage);
            LogUtils.getInstance().d("网络定位异常原因：" + diagnosticMessage);
        }

        //定位监听器
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stopping first keeps later periodic callbacks from delivering again; this listener
            // still finishes using its own captured time.
            stopLocation();
            if (location == null) {
                notifyLocationFail(time, line, LocationErrorType.UNKNOWN, -2, "定位失败，location == null");
                return;
            }
            if (location.getLocType() == NETWORK_LOCATION_SUCCESS || location.getLocType() == GPS_LOCATION_SUCCESS) {//定位成功
                // Even with a success code, a missing permission turns the result into a
                // NO_PERMISSION failure with code -2.
                if (BaiduLocationUtil.isHasLocationPermissionEnabled()) {
                    YZJLocation yzjLocation = BaiduLocationUtil.parse(location);
                    yzjLocation.setPositionTime(time);
                    yzjLocation.fisexc = false;
                    notifyLocationSuccess(line, yzjLocation);
                } else {
                    notifyLocationFail(time, line, LocationErrorType.NO_PERMISSION, -2, "没有打开GSP开关或者没有允许定位权限");
                }

                return;
            }
            //定位失败
            notifyLocationFail(time, line, BaiduLocationUtil.getErrorTypeByCode(location.getLocType()),
                    location.getLocType(), BaiduLocationUtil.getReasonByCode(location.getLocType()));
        }
    }

    //定位失败
    private void notifyLocationFail(long time, long line, LocationErrorType errorType, int errorCode, String errorMsg) {
        // With no listener stored, the result is dropped.
        if (mYZJLocationListener != null) {
            mYZJLocationListener.onError(time, line, errorCode, errorType, errorMsg);
        }
    }

    //定位成功
    private void notifyLocationSuccess(long line, YZJLocation location) {
        if (mYZJLocationListener != null) {
            mYZJLocationListener.onReceiveLocation(line, location);
        }
    }

    //网络定位
    private void startLocation() {
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(AppContextHolder.getContext().getApplicationContext());
        }
        // A fresh listener per request captures the current position time, so each result is
        // tagged with the time of its own request; the previous one is unregistered.
        if (innerLocationListener != null) {
            mLocationClient.unRegisterLocationListener(innerLocationListener);
        }
        innerLocationListener = new InnerLocationListener(TrajectoryProperties.getPositionTime());
        mLocationClient.setLocOption(getDefaultOption(false));
        mLocationClient.registerLocationListener(innerLocationListener); //注册监听函数
        // After each result the client is stopped, so it is usually started here; restart covers a
        // request made while an earlier one is still pending.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        } else {
            mLocationClient.restart();
        }
        mLocationClient.requestLocation();//发起请求
    }


    public void requestLocation(YZJLocationListener locationListener, Long lineId) {
        mYZJLocationListener = locationListener;
        // Unboxing a null lineId throws NullPointerException before any location work starts.
        this.line = lineId;
        startLocation();
    }

    //停止定位
    public void stopLocation() {
        // A second call finds the listener already null and only calls stop again.
        if (mLocationClient == null) return;
        if (innerLocationListener != null) {
            mLocationClient.unRegisterLocationListener(innerLocationListener);
            innerLocationListener = null;
        }
        mLocationClient.stop();
    }
}
