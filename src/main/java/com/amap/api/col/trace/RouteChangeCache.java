package com.amap.api.col.trace;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The passenger's last sent change of the order: way points, pickup and destination.
 */
public class RouteChangeCache {
    private final List<LatLng> wayPoints = new ArrayList<>();
    private LatLng pickup;
    private LatLng destination;

    public LatLng a() {
        return pickup;
    }

    public LatLng b() {
        return destination;
    }

    public List<LatLng> c() {
        return wayPoints;
    }

    public void a(List<LatLng> points) {
        wayPoints.clear();
        wayPoints.addAll(points);
    }
}
