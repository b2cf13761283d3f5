/*
 * Coarse failure categories passed to YZJLocationListener.onError; AMapLocationUtil never produces
 * LOCATION_TIMEOUT.
 */
package com.galvonex.yzj_trajectory.location;

public enum LocationErrorType {
    /**
     * 权限不足
     */
    NO_PERMISSION,
    /**
     * 无网络
     */
    NET_UNAVAILABLE,
    /**
     * 未知错误
     */
    UNKNOWN,

    /**
     * 超时
     */
    LOCATION_TIMEOUT
}
