package com.galvonex.yzj_trajectory.location;

/**
 * line is passed back as given to requestLocation. errorCode -2 means the SDK returned no location
 * at all.
 */
public interface YZJLocationListener {

    /**
     * 定位成功回调
     */
    void onReceiveLocation(long line, YZJLocation yzjLocation);

    /**
     * 定位失败回调
     *
     * @param errorType 错误类型，具体见 {@link LocationErrorType}
     * @param errorCode 错误码,高德地图 {@link com.amap.api.location.AMapLocation#getErrorCode()}
     * @param reason    失败原因
     */
    void onError(long positionTime, long line, int errorCode, LocationErrorType errorType, String reason);
}
