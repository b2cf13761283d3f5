package com.amap.api.location;

import android.location.Location;

/*
 * Stand-in for the AMap (Gaode) location SDK, which no registry serves: only the members this
 * project calls. It does the work with what Android has: LocationManager takes the fix.
 */
public class AMapLocation extends Location {

    private int errorCode;

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(int errorCode) {
        super("");
        this.errorCode = errorCode;
    }

    /**
     * 0 for a fix; 12 no location permission; 13 no provider enabled.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Address parts are empty: this stand-in takes no address with the fix (the area code empty
     * tells callers to reverse-geocode).
     */
    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getStreet() {
        return "";
    }

    public String getPoiName() {
        return "";
    }

    public String getAddress() {
        return "";
    }

    public String getAdCode() {
        return "";
    }
}
