/*
 * Holds one candidate route as a plain mutable bean. Each field has a getter and a setter. Nothing
 * is checked or derived, so values come back exactly as they were set. Until set, numbers read as
 * 0 and strings read as null.
 */
package com.amap.sctx;

/**
 * One route an order can take: its id, length, time, toll, traffic lights and label.
 */
public class NaviPathInfo {
    private String routeId;
    private int distance;
    private int estimatedTime;
    private int tollCost;
    private int trafficLightCount;
    /**
     * Free text, stored as given; null until setLabel is called.
     */
    private String label;

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getEstimatedTime() {
        return estimatedTime;
    }

    public void setEstimatedTime(int estimatedTime) {
        this.estimatedTime = estimatedTime;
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

    public void setLabel(String label) {
        this.label = label;
    }
}
