package com.amap.api.col.trace;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.WayPointInfo;

/**
 * A way point of the route: whose it is (type 0 start, 1 end), its index on the route, the time and
 * distance left to it, and whether it has been reached.
 */
public class RouteWayPoint extends WayPointInfo {
    private final int type;
    private final String userId;
    private int index;
    private int time;
    private int distance;
    private boolean arrived;

    public RouteWayPoint(int type, String userId, LatLng position, int index) {
        super(position);
        this.type = type;
        this.userId = userId;
        this.index = index;
    }

    /** The way point's id: the rider's id. */
    public String a() {
        return userId;
    }

    public void b(int time) {
        this.time = time;
    }

    public void c(int distance) {
        this.distance = distance;
    }

    public void d(int index) {
        this.index = index;
    }

    public int f() {
        return index;
    }

    /** Time left to it. */
    public int c() {
        return time;
    }

    /** Distance left to it. */
    public int d() {
        return distance;
    }

    public void c(boolean arrived) {
        this.arrived = arrived;
    }

    /** Whether it has been reached. */
    public boolean g() {
        return arrived;
    }
}
