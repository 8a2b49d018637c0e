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

    public LatLng getPickup() {
        return pickup;
    }

    public LatLng getDestination() {
        return destination;
    }

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }

    public void setWayPoints(List<LatLng> points) {
        wayPoints.clear();
        wayPoints.addAll(points);
    }
}
