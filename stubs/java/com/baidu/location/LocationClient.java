/*
 * Plain stand-in for the Baidu location SDK (com.baidu.location): the location service is not
 * rebuilt. It hands on to Android's LocationManager and passes on the fixes the device gives; it
 * makes up none.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start asks the GPS provider (when the option allows GPS) and the network provider, where the
 * device has them, for updates at most every scan span; each Android fix becomes a BDLocation
 * (TypeGpsLocation or TypeNetWorkLocation) given to every registered listener on the main thread.
 * Without the location permission no updates come.
 */
public class LocationClient {

    private static final int DEFAULT_SPAN = 1000;

    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation bdLocation = new BDLocation();
            bdLocation.setLatitude(location.getLatitude());
            bdLocation.setLongitude(location.getLongitude());
            bdLocation.setSpeed(location.getSpeed());
            bdLocation.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(bdLocation);
            }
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

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started || locationManager == null) {
            return;
        }
        started = true;
        long minTime = option.scanSpan > 0 ? option.scanSpan : DEFAULT_SPAN;
        List<String> providers = locationManager.getAllProviders();
        if (option.openGps && providers.contains(LocationManager.GPS_PROVIDER)) {
            request(LocationManager.GPS_PROVIDER, minTime);
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            request(LocationManager.NETWORK_PROVIDER, minTime);
        }
    }

    private void request(String provider, long minTime) {
        try {
            locationManager.requestLocationUpdates(provider, minTime, 0, androidListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission, or the provider went away: no fixes from it.
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        try {
            locationManager.removeUpdates(androidListener);
        } catch (SecurityException e) {
            // Nothing was registered.
        }
    }
}
