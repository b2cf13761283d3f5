package com.amap.api.location;

/*
 * Stand-in for the AMap (Gaode) location SDK, which no registry serves: only the members this
 * project calls. It does the work with what Android has: LocationManager takes the fix.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
