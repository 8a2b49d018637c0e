package com.amap.api.col.trace;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;

import java.util.List;

/**
 * A snapshot of the driver's order: id, type, state, the driver's position and the time, and, as
 * the change asks, pickup, destination and way points.
 */
public class OrderSnapshot {
    public String a;
    public int b;
    public int c;
    public LatLng d;
    public String e;
    public Poi g;
    public Poi h;
    public List<RouteWayPoint> i;
}
