package com.amap.api.services.geocoder;

/*
 * Stand-in for the AMap (Gaode) search SDK, which no registry serves: only the members this
 * project calls. Reverse geocoding is done by android.location.Geocoder.
 */
public class GeocodeAddress {
    private String formatAddress;

    public String getFormatAddress() {
        return formatAddress;
    }
}
