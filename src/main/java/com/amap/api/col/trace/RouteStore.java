/*
 * Keeps one route snapshot in plain fields behind getters and setters, with no checks and no
 * copies: each list is stored and handed back as the same reference the caller passed. clear()
 * wipes only the route and the distance and time left. Bearing, toll cost, traffic-light count,
 * data version, start time, order state and relay order all keep their values through it.
 */
package com.amap.api.col.trace;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXRelayOrderInfo;

import java.util.List;

/**
 * The route as one side holds it: points, driven trace, traffic, alternative paths, the car's
 * position and bearing, what is left of the trip, and the order's state and type.
 */
public class RouteStore {
    /**
     * Stays null until set and again after clear(), so readers must allow for null.
     */
    private List<LatLng> points;
    private List<LatLng> passedPoints;
    private List<TrafficSpan> traffic;
    private List<NaviPathDetail> paths;
    private LatLng position;
    private float bearing;
    /**
     * clear() puts it back to 0, the value a new store starts with, so a reset store reports 0.
     */
    private long pathId;
    private int dataVersion;
    private long startTime;
    private int orderState;
    private int orderType;
    private int remainingDistance;
    private int remainingTime;
    /**
     * Not reset by clear(), unlike remainingDistance and remainingTime, so after a clear it still
     * holds the last route's figure until set again.
     */
    private int tollCost;
    private int trafficLightCount;
    private String label;
    private SCTXRelayOrderInfo relayOrder;

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * The list is not copied, so later changes the caller makes to it show through getPoints.
     */
    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    /** The driven trace. */
    public List<LatLng> getPassedPoints() {
        return passedPoints;
    }

    public void setPassedPoints(List<LatLng> passedPoints) {
        this.passedPoints = passedPoints;
    }

    public List<TrafficSpan> getTraffic() {
        return traffic;
    }

    public void setTraffic(List<TrafficSpan> traffic) {
        this.traffic = traffic;
    }

    public List<NaviPathDetail> getPaths() {
        return paths;
    }

    public void setPaths(List<NaviPathDetail> paths) {
        this.paths = paths;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public long getPathId() {
        return pathId;
    }

    public void setPathId(long pathId) {
        this.pathId = pathId;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    /** The trip's start time. */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getRemainingDistance() {
        return remainingDistance;
    }

    public void setRemainingDistance(int remainingDistance) {
        this.remainingDistance = remainingDistance;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
    }

    public int getTollCost() {
        return tollCost;
    }

    public void setTollCost(int tollCost) {
        this.tollCost = tollCost;
    }

    public int getTrafficLightCount() {
        return trafficLightCount;
    }

    public void setTrafficLightCount(int trafficLightCount) {
        this.trafficLightCount = trafficLightCount;
    }

    public String getLabel() {
        return label;
    }

    public SCTXRelayOrderInfo getRelayOrder() {
        return relayOrder;
    }

    public void setRelayOrder(SCTXRelayOrderInfo relayOrder) {
        this.relayOrder = relayOrder;
    }

    /** Clears the route, keeping the car's position: points, trace, traffic, paths, what is left. */
    public void clear() {
        // Lists go to null rather than empty, the same state as before the first set.
        points = null;
        passedPoints = null;
        traffic = null;
        paths = null;
        // The numbers drop to 0 as in a new store; orderState, dataVersion and startTime are not
        // touched.
        pathId = 0;
        remainingDistance = 0;
        remainingTime = 0;
    }
}
