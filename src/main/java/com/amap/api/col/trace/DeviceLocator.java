/*
 * Wraps the GPS provider of the system location manager. start registers this object for fixes at
 * most once a second with no distance threshold, delivered on the main looper. Each fix is wrapped
 * once and passed to every registered listener. create returns null for a null context, so callers
 * must check the result. destroy stops updates before clearing the listeners.
 */
package com.amap.api.col.trace;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.autonavi.amap.mapcore.Inner_3dMap_location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's position source: satellite fixes from Android's location manager, handed to the
 * listeners on the main thread.
 */
public class DeviceLocator implements LocationListener {
    /**
     * Minimum time between GPS fixes in milliseconds, passed to requestLocationUpdates.
     */
    private static final long INTERVAL = 1000;
    private final LocationManager manager;
    /**
     * Copy-on-write, so listeners can be added or removed while onLocationChanged iterates without
     * a ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onLocation(Inner_3dMap_location location);
    }

    private DeviceLocator(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static DeviceLocator create(Context context) {
        return context == null ? null : new DeviceLocator(context);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Starts the fixes. Without the permission there are none. */
    @SuppressLint("MissingPermission")
    public void start() {
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        manager.removeUpdates(this);
    }

    /** Stops the fixes and lets the listeners go. */
    public void destroy() {
        stop();
        listeners.clear();
    }

    @Override
    public void onLocationChanged(Location location) {
        // One wrapper is built per fix and shared by all listeners.
        Inner_3dMap_location fix = new Inner_3dMap_location(location);
        for (Listener listener : listeners) {
            listener.onLocation(fix);
        }
    }
}
