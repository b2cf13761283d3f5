/*
 * Runs a single-fix AMap location request and reports the outcome to one YZJLocationListener.
 * requestLocation stores the listener and line, then startLocation builds a fresh client. That
 * client's inner listener stops it on the first callback and maps SDK errors through
 * AMapLocationUtil. On success it converts the fix and, when the fix has no ad code, fills the
 * address by reverse geocoding before reporting success. The listener, line and client are shared
 * fields of the singleton, so each new request replaces the previous one's, and stopLocation
 * should be called afterwards to release the client.
 */
package com.galvonex.yzj_trajectory.location;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galvonex.android.service.base.AppContextHolder;
import com.galvonex.yzj_trajectory.utils.LogUtils;
import com.galvonex.yzj_trajectory.utils.TrajectoryProperties;

public class AmapLocationManager {

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads SingleHolder, and the JVM's
     * class initialization guarantees that this happens once.
     */
    private static class SingleHolder {
        private static AmapLocationManager INSTANCE = new AmapLocationManager();
    }

    /**
     * 获取实例
     */
    public static AmapLocationManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    private AmapLocationListener amapLocationListener;
    private AMapLocationClient mLocationClient;
    private YZJLocationListener mYZJLocationListener;
    /**
     * Caller-supplied value that is echoed back unchanged in every success and failure callback;
     * each requestLocation overwrites it.
     */
    private long line;

    private AmapLocationManager() {
    }

    /**
     * 处理位置信息为空的情况，需要时根据经纬度逆地理编码补全地址
     */
    private void dealLocEmpty(final YZJLocation yzjLoc, boolean fromNet) {
        // fromNet is true when the fix has no ad code, and only then is an extra network lookup
        // made. In that case success is reported later from the lookup callback rather than here,
        // so notification becomes asynchronous.
        if (fromNet) {
            LogUtils.getInstance().d("根据经纬度查询详细地址");
            GeocodeSearch search = new GeocodeSearch(AppContextHolder.getContext().getApplicationContext());
            LatLonPoint lonPoint = new LatLonPoint(yzjLoc.getLatitude(), yzjLoc.getLongitude());
            // Searches within 200 m of the point, with the coordinates tagged as AMap's own, as the
            // SDK reports them.
            RegeocodeQuery query = new RegeocodeQuery(lonPoint, 200, GeocodeSearch.AMAP);
            search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onGeocodeSearched(GeocodeResult result, int rCode) {
                    if (result != null && result.getGeocodeAddressList() != null && !result.getGeocodeAddressList().isEmpty()) {
                        yzjLoc.setAddress(result.getGeocodeAddressList().get(0).getFormatAddress());
                    } else {
                        yzjLoc.setAddress("高德定位获取地址失败");
                    }
                    notifyLocationSuccess(yzjLoc);
                }

                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    // getFromLocationAsyn issues a reverse-geocode query, so this callback
                    // completes it. A null result still counts as success: the coordinates are
                    // kept and a fixed failure text is stored as the address, and
                    // notifyLocationFail is not called.
                    if (result != null) {
                        yzjLoc.setAddress(result.getRegeocodeAddress().getFormatAddress());
                    } else {
                        yzjLoc.setAddress("高德定位获取地址失败");
                    }

                    notifyLocationSuccess(yzjLoc);
                }
            });
            search.getFromLocationAsyn(query);
        } else {
            notifyLocationSuccess(yzjLoc);
        }
    }

    /**
     * 默认的定位参数
     *
     */
    private AMapLocationClientOption getDefaultOptions() {
        // Builds a new option set for each client. An interval is configured, but
        // AmapLocationListener stops the client on its first callback, so each request yields
        // exactly one result.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // 设置定位模式为高精度
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置gps优先
        mOption.setGpsFirst(true);
        // 设置网络请求超时时间
        mOption.setHttpTimeOut(10000);
        // 设置定位间隔
        mOption.setInterval(2000);
        // 设置返回逆地理地址信息
        mOption.setNeedAddress(true);
        // Static setter, so it applies at class level rather than to mOption alone.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        // 不使用传感器
        mOption.setSensorEnable(false);
        // 开启wifi扫描
        mOption.setWifiScan(true);
        // 使用缓存定位
        mOption.setLocationCacheEnable(true);
        // 不允许模拟位置
        mOption.setMockEnable(false);
        return mOption;
    }

    /**
     * 通知定位失败
     */
    private void notifyLocationFail(LocationErrorType errorType, int errorCode, String reason) {
        if (mYZJLocationListener != null) {
            // The time passed here is read from TrajectoryProperties when the failure happens, not
            // the positionTime captured when the request started. Both success and failure are
            // dropped silently when no listener has been set.
            mYZJLocationListener.onError(TrajectoryProperties.getPositionTime(), line, errorCode, errorType, reason);
        }
    }

    private void notifyLocationSuccess(YZJLocation yzjLocation) {
        if (mYZJLocationListener != null) {
            mYZJLocationListener.onReceiveLocation(line, yzjLocation);
        }
    }

    /**
     * 开始定位
     */
    private void startLocation(long positionTime) {
        // Every request builds a new client and listener, and destroys the previous client. Call
        // stopLocation to end the request.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(AppContextHolder.getContext().getApplicationContext());
        mLocationClient.setLocationOption(getDefaultOptions());
        // The listener keeps the request's positionTime, so the reported location carries the time
        // of the request rather than the SDK's fix time.
        amapLocationListener = new AmapLocationListener(positionTime);
        mLocationClient.setLocationListener(amapLocationListener);
        mLocationClient.startLocation();
    }

    /**
     * 请求位置
     *
     */
    public void requestLocation(YZJLocationListener listener, long line) {
        // Replaces any earlier listener and line. A result from an earlier request that is still
        // pending would therefore be reported to the newest listener under the newest line.
        this.mYZJLocationListener = listener;
        this.line = line;
        startLocation(TrajectoryProperties.getPositionTime());
    }

    /**
     * 请求结束后需要调用此方法，销毁定位
     */
    public void stopLocation() {
        if (mLocationClient == null) {
            return;
        }
        // Unregisters first so that the discarded listener receives no further callbacks. Because
        // the client is nulled at the end, a second call returns immediately.
        if (amapLocationListener != null) {
            mLocationClient.unRegisterLocationListener(amapLocationListener);
            amapLocationListener = null;
        }
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        mLocationClient = null;
    }

    /**
     * 高德定位监听
     *
     */
    private class AmapLocationListener implements AMapLocationListener {
        private long positionTime;

        public AmapLocationListener(long positionTime) {
            this.positionTime = positionTime;
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Stops the client after the first callback whatever its outcome, which turns the
            // periodic client into a one-shot request. The client object itself stays alive until
            // stopLocation or the next request destroys it.
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
            }
            if (aMapLocation == null) {
                // -2 is a local code for a null result; it is not sent through AMapLocationUtil,
                // so a fixed reason is used instead.
                notifyLocationFail(LocationErrorType.UNKNOWN, -2, "定位失败，高德服务器返回空");
                return;
            }
            //失败
            if (aMapLocation.getErrorCode() != 0) {
                LocationErrorType errorType = AMapLocationUtil.getErrorTypeByCode(aMapLocation.getErrorCode());
                String reason = AMapLocationUtil.getReasonByCode(aMapLocation.getErrorCode());
                notifyLocationFail(errorType, aMapLocation.getErrorCode(), reason);
                return;
            }
            YZJLocation yzjLocation = AMapLocationUtil.parse(aMapLocation);
            // Overrides the SDK time copied by parse with the time captured when this request
            // started.
            yzjLocation.setPositionTime(positionTime);
            LogUtils.getInstance().d("高德第一次定位结果，" + yzjLocation);
            // 避免 订位信息为空
            dealLocEmpty(yzjLocation, TextUtils.isEmpty(aMapLocation.getAdCode()));
        }
    }
}
