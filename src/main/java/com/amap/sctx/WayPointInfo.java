package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

/**
 * A way point of an order's route.
 */
public class WayPointInfo {
    private final LatLng position;

    public WayPointInfo(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
