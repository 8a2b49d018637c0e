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
    public String getUserId() {
        return userId;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /** Time left to it. */
    public int getTime() {
        return time;
    }

    /** Distance left to it. */
    public int getDistance() {
        return distance;
    }

    public void setArrived(boolean arrived) {
        this.arrived = arrived;
    }

    /** Whether it has been reached. */
    public boolean isArrived() {
        return arrived;
    }
}
