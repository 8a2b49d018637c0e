/*
 * Stand-in for the map SDK's CameraUpdateFactory (com.amap.api.maps, not available here): the
 * padding only matters to a screen, which this map does not have.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int left, int right, int top, int bottom) {
        return new CameraUpdate(bounds);
    }

    /** The camera over the point; the zoom level only matters to a screen. */
    public static CameraUpdate newLatLngZoom(LatLng point, float zoom) {
        return new CameraUpdate(LatLngBounds.builder().include(point).build());
    }
}
