package com.amap.api.services.geocoder;

import java.util.List;

/*
 * Stand-in for the AMap (Gaode) search SDK, which no registry serves: only the members this
 * project calls. Reverse geocoding is done by android.location.Geocoder.
 */
public class GeocodeResult {
    private List<GeocodeAddress> addresses;

    public List<GeocodeAddress> getGeocodeAddressList() {
        return addresses;
    }
}
