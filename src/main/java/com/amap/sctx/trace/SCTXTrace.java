/*
 * Holds one driven trace that a search result fills in through setters. Of its id, length, point
 * count, order id, time and points, only the point count and the point list can be read back.
 */
package com.amap.sctx.trace;

import java.util.List;

/**
 * A driven trace of an order, as the trace search returns it.
 */
public class SCTXTrace {
    private int traceId;
    private double distance;
    /**
     * This count is set on its own rather than taken from the list's size, so it can differ from
     * it.
     */
    private int pointCount;
    private String orderId;
    private long time;
    private List<SCTXTraceLocation> points;

    public void setTraceId(int traceId) {
        this.traceId = traceId;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<SCTXTraceLocation> getPoints() {
        return points;
    }

    public void setPoints(List<SCTXTraceLocation> points) {
        this.points = points;
    }
}
