package com.amap.api.col.trace;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXRelayOrderInfo;

import java.util.List;

/**
 * The route as one side holds it: points, driven trace, traffic, alternative paths, the car's
 * position and bearing, what is left of the trip, and the order's state and type.
 */
public class RouteStore {
    private List<LatLng> points;
    private List<LatLng> passedPoints;
    private List<TrafficSpan> traffic;
    private List<NaviPathDetail> paths;
    private LatLng position;
    private float bearing;
    private long pathId;
    private int dataVersion;
    private long startTime;
    private int orderState;
    private int orderType;
    private int remainingDistance;
    private int remainingTime;
    private int tollCost;
    private int trafficLightCount;
    private String label;
    private SCTXRelayOrderInfo relayOrder;

    public List<LatLng> a() {
        return points;
    }

    public void a(List<LatLng> points) {
        this.points = points;
    }

    /** The driven trace. */
    public List<LatLng> b() {
        return passedPoints;
    }

    public void b(List<LatLng> passedPoints) {
        this.passedPoints = passedPoints;
    }

    public List<TrafficSpan> c() {
        return traffic;
    }

    public void c(List<TrafficSpan> traffic) {
        this.traffic = traffic;
    }

    public List<NaviPathDetail> n() {
        return paths;
    }

    public void d(List<NaviPathDetail> paths) {
        this.paths = paths;
    }

    public LatLng d() {
        return position;
    }

    public void a(LatLng position) {
        this.position = position;
    }

    public float e() {
        return bearing;
    }

    public void a(float bearing) {
        this.bearing = bearing;
    }

    public long m() {
        return pathId;
    }

    public void b(long pathId) {
        this.pathId = pathId;
    }

    public int f() {
        return dataVersion;
    }

    public void a(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    /** The trip's start time. */
    public long i() {
        return startTime;
    }

    public void a(long startTime) {
        this.startTime = startTime;
    }

    public int h() {
        return orderState;
    }

    public void b(int orderState) {
        this.orderState = orderState;
    }

    public void e(int orderType) {
        this.orderType = orderType;
    }

    public int j() {
        return remainingDistance;
    }

    public void c(int remainingDistance) {
        this.remainingDistance = remainingDistance;
    }

    public int k() {
        return remainingTime;
    }

    public void d(int remainingTime) {
        this.remainingTime = remainingTime;
    }

    public int o() {
        return tollCost;
    }

    public void f(int tollCost) {
        this.tollCost = tollCost;
    }

    public int p() {
        return trafficLightCount;
    }

    public void g(int trafficLightCount) {
        this.trafficLightCount = trafficLightCount;
    }

    public String q() {
        return label;
    }

    public SCTXRelayOrderInfo r() {
        return relayOrder;
    }

    public void a(SCTXRelayOrderInfo relayOrder) {
        this.relayOrder = relayOrder;
    }

    /** Clears the route, keeping the car's position: points, trace, traffic, paths, what is left. */
    public void g() {
        points = null;
        passedPoints = null;
        traffic = null;
        paths = null;
        pathId = 0;
        remainingDistance = 0;
        remainingTime = 0;
    }
}
