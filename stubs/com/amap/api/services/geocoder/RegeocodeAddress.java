package com.amap.api.services.geocoder;

/*
 * Stand-in for the AMap (Gaode) search SDK, which no registry serves: only the members this
 * project calls. Reverse geocoding is done by android.location.Geocoder.
 */
public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
