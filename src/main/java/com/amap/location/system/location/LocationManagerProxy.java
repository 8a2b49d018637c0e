/*
 * Wraps the platform LocationManager so the SDK starts and stops location updates through one
 * object; each call passes straight to the system service.
 */
package com.amap.location.system.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The system's location manager, for the SDK.
 */
public class LocationManagerProxy {
    private final LocationManager manager;

    private LocationManagerProxy(Context context) {
        // The application context is used so the proxy never keeps a reference to the activity or
        // service context that was passed in.
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns a new proxy on every call rather than a shared one.
     */
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener, Looper looper) {
        manager.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
    }

    public void removeUpdates(LocationListener listener) {
        manager.removeUpdates(listener);
    }
}
