package com.amap.api.location;

/*
 * Stand-in for the AMap (Gaode) location SDK, which no registry serves: only the members this
 * project calls. It does the work with what Android has: LocationManager takes the fix.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {Battery_Saving, Device_Sensors, Hight_Accuracy}

    public enum AMapLocationProtocol {HTTP, HTTPS}

    boolean gpsFirst;
    long interval = 2000;
    boolean locationCacheEnable = true;

    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
    }

    public void setHttpTimeOut(long timeOut) {
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public void setSensorEnable(boolean enable) {
    }

    public void setWifiScan(boolean wifiScan) {
    }

    public void setLocationCacheEnable(boolean enable) {
        this.locationCacheEnable = enable;
    }

    public void setMockEnable(boolean enable) {
    }
}
