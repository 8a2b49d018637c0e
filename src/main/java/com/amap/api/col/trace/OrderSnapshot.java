package com.amap.api.col.trace;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;

import java.util.List;

/**
 * A snapshot of the driver's order: id, type, state, the driver's position and the time, and, as
 * the change asks, pickup, destination and way points.
 */
public class OrderSnapshot {
    public String orderId;
    public int orderType;
    public int orderState;
    public LatLng position;
    public String time;
    public Poi start;
    public Poi end;
    public List<RouteWayPoint> wayPoints;
}
