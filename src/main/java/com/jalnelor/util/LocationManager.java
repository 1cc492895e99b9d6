/*
 * Registers one listener with every enabled provider and forwards each fix to the observer,
 * keeping the latest in lastLocation. The constructor calls startLocationUpdates, and the updating
 * flag makes repeat calls do nothing while updates run. stopLocationUpdates unregisters the
 * listener and clears the flag, so a later start registers again. The unavailable status and the
 * first cached fix are posted to the main thread rather than delivered at once.
 */
package com.jalnelor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Follows the device's position through Android's location service (GPS and network providers)
 * and tells its observer: status -1 with each new fix, starting with the last known one; status
 * -501 with no location when no provider can be used (all off, or location not permitted).
 */
public class LocationManager {

    public static final int STATUS_FIX = -1;
    public static final int STATUS_UNAVAILABLE = -501;
    /**
     * Passed to requestLocationUpdates as the least time and distance between updates for each
     * provider.
     */
    private static final long MIN_TIME_MILLIS = 5000;
    private static final float MIN_DISTANCE_METRES = 10f;
    private static final String[] PROVIDERS = {android.location.LocationManager.GPS_PROVIDER,
            android.location.LocationManager.NETWORK_PROVIDER};

    public interface LocationObserver {
        void onLocationAvailable(Location location, int status);
    }

    private final android.location.LocationManager service;
    private final Context context;
    private final boolean singleFix;
    private final LocationObserver observer;
    /**
     * Posting to the main thread keeps the observer from being called inside startLocationUpdates
     * itself. When that method runs on the main thread, this includes calls made from the
     * constructor.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Location lastLocation;
    private boolean updating;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = location;
            // Updates stop before the observer is told. Since updating is already false, an
            // observer may call startLocationUpdates from its callback and register afresh.
            if (singleFix) stopLocationUpdates(false);
            observer.onLocationAvailable(location, STATUS_FIX);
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

    /**
     * Starts following the position at once. With singleFix, updates stop after the first fix.
     */
    public LocationManager(Activity activity, boolean singleFix, LocationObserver observer) {
        this.context = activity.getApplicationContext();
        this.service = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.singleFix = singleFix;
        this.observer = observer;
        startLocationUpdates();
    }

    public boolean isLocationAvailable() {
        return lastLocation != null;
    }

    /** Tells the observer the last fix again. */
    public void updateObserver() {
        if (lastLocation != null)
            observer.onLocationAvailable(lastLocation, STATUS_FIX);
    }

    public void startLocationUpdates() {
        if (updating) return;
        // Either fine or coarse permission is enough. Without both, no provider is asked and the
        // unavailable status follows.
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Location known = null;
        if (permitted && service != null) {
            for (String provider : PROVIDERS) {
                // A disabled provider is skipped. updating becomes true once at least one provider
                // accepts the request.
                if (!service.isProviderEnabled(provider)) continue;
                try {
                    service.requestLocationUpdates(provider, MIN_TIME_MILLIS, MIN_DISTANCE_METRES, listener, Looper.getMainLooper());
                    updating = true;
                    Location last = service.getLastKnownLocation(provider);
                    // Of the cached fixes, the newest wins: a GPS fix at time 1000 and a network
                    // fix at time 2000 give the network one.
                    if (last != null && (known == null || last.getTime() > known.getTime())) known = last;
                } catch (SecurityException | IllegalArgumentException e) {
                    // A provider that throws is logged and skipped, and the other provider still
                    // counts.
                    Logger.i("LocationManager", provider + ": " + e);
                }
            }
        }
        // Unavailable is reported only when no provider was registered, which includes a missing
        // service or absent permission.
        if (!updating) {
            handler.post(() -> observer.onLocationAvailable(null, STATUS_UNAVAILABLE));
        } else if (known != null && lastLocation == null) {
            final Location first = known;
            handler.post(() -> {
                // Checked again when the post runs, because a real fix may have reached the
                // listener first and must not be replaced by the older cached one.
                if (lastLocation == null) listener.onLocationChanged(first);
            });
        }
    }

    /** Stops following the position; forgetLocation also drops the last fix. */
    public void stopLocationUpdates(boolean forgetLocation) {
        if (service != null) service.removeUpdates(listener);
        updating = false;
        // Without forgetLocation the last fix stays, so isLocationAvailable and updateObserver
        // still use it after stopping.
        if (forgetLocation) lastLocation = null;
    }
}
