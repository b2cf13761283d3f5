package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/*
 * Stand-in for the AMap (Gaode) search SDK, which no registry serves: only the members this
 * project calls. Reverse geocoding is done by android.location.Geocoder.
 */
public class RegeocodeQuery {
    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
