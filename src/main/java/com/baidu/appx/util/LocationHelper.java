/*
 * Keeps the last coarse position from the network location provider in static fields and fetches
 * it lazily. hasLocation treats a 0,0 pair as no fix and, if the coarse permission is held, posts
 * requestLocation to the main looper. requestLocation registers one listener at a time, which
 * stores the first fix it receives and then unregisters itself.
 */
package com.baidu.appx.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationHelper {
    private static double latitude = 0;
    private static double longitude = 0;
    // the listener waiting for a fix
    private static LocationListener pendingListener = null;

    public static boolean hasLocation() {

        // Both coordinates within 1e-6 of zero, their initial values, count as no fix yet.
        if (Math.abs(latitude) < 1e-6 && Math.abs(longitude) < 1e-6) {

            // if location never got, try to request location, and callback
            // will be called later
            if (AppUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // requestLocationUpdates without a Looper argument needs one on the calling
                // thread, so the request is posted to the main looper; this call still returns
                // false.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        requestLocation();
                    }
                });
            }

            return false;
        } else {
            return true;
        }
    }

    public static double getLatitude() {
        return latitude;
    }

    public static double getLongitude() {
        return longitude;
    }

    public static void requestLocation() {

        try {
            final LocationManager locationManager = (LocationManager) AppUtil.getContext()
                    .getSystemService(
                            Context.LOCATION_SERVICE);

            // no network provider, or a listener already waits for a fix
            if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) == null || pendingListener != null) {
                return;
            }

            LocationListener locationListener = new LocationListener() {

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    Logger.log("on status changed");
                }

                @Override
                public void onProviderEnabled(String provider) {
                    Logger.log("onProviderEnable");
                }

                @Override
                public void onProviderDisabled(String provider) {
                    Logger.log("onProviderDisable");
                }

                @Override
                public void onLocationChanged(Location location) {
                    Logger.log("on location changed");
                    if (location != null) {
                        longitude = location.getLongitude();
                        latitude = location.getLatitude();
                    }
                    // Unregisters after the first update and clears pendingListener, so a later
                    // request can register again.
                    locationManager.removeUpdates(this);
                    pendingListener = null;
                }
            };
            // Minimum time 0 and distance 0 ask for updates as soon as possible; only the first
            // one is used.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f,
                    locationListener);
            // Set only after registering succeeds; if registration throws, the exception is logged
            // and no listener is pending.
            pendingListener = locationListener;
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
