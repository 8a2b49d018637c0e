package com.amap.api.col.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * A passenger's change of the order: new way points and new end points [pickup, destination], each
 * only when it changed.
 */
public class OrderChange {
    public String orderId;
    public List<LatLng> wayPoints;
    public List<LatLng> endPoints;
    public int mode;
}
