package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/*
 * Stand-in for the AMap (Gaode) location SDK, which no registry serves: only the members this
 * project calls. It does the work with what Android has: LocationManager takes the fix.
 */
public class AMapLocationClient {

    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Asks the enabled provider (GPS first when the option says so) for updates on the main
     * looper; with the cache enabled a recent known fix is delivered at once.
     */
    public void startLocation() {
        String provider = null;
        for (String p : option.gpsFirst
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (provider == null && locationManager.isProviderEnabled(p)) {
                provider = p;
            }
        }
        if (provider == null) {
            deliver(new AMapLocation(13));
            return;
        }
        try {
            Location last = option.locationCacheEnable ? locationManager.getLastKnownLocation(provider) : null;
            if (last != null && System.currentTimeMillis() - last.getTime() < option.interval) {
                deliver(new AMapLocation(last));
                return;
            }
            locationManager.requestLocationUpdates(provider, option.interval, 0, androidListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            deliver(new AMapLocation(12));
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(androidListener);
    }

    /** Ends the client: its updates stop and its listener is dropped. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
