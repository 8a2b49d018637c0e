/*
 * Stand-in for the route-search SDK's RouteSearch (com.amap.api.services, whose server cannot be
 * had): a route is the straight leg from the start to the end, computed on a worker thread and
 * reported to the listener with code 1000, as the SDK reports success.
 */
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    private static final float DRIVE_SPEED = 11f;
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LatLonPoint> leg = Arrays.asList(query.fromAndTo.from, query.fromAndTo.to);
                float distance = length(leg);
                // The duration is the distance over a fixed 11 m/s, so a 1,100 m leg takes 100 s,
                // where the SDK gives the server's times; the step's one traffic span is always
                // smooth.
                DriveStep step = new DriveStep(distance, distance / DRIVE_SPEED,
                        Collections.singletonList(new TMC(TMC.SMOOTH, leg)));
                listener.onDriveRouteSearched(new DriveRouteResult(Collections.singletonList(
                        new DrivePath(Collections.singletonList(step)))), 1000);
            }
        }, "RouteSearch").start();
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<LatLonPoint> leg = Arrays.asList(query.fromAndTo.from, query.fromAndTo.to);
                WalkStep step = new WalkStep(leg);
                listener.onWalkRouteSearched(new WalkRouteResult(Collections.singletonList(
                        new WalkPath(Collections.singletonList(step)))), 1000);
            }
        }, "RouteSearch").start();
    }

    static float length(List<LatLonPoint> points) {
        float[] result = new float[1];
        float length = 0;
        for (int i = 1; i < points.size(); i++) {
            android.location.Location.distanceBetween(points.get(i - 1).getLatitude(), points.get(i - 1).getLongitude(),
                    points.get(i).getLatitude(), points.get(i).getLongitude(), result);
            length += result[0];
        }
        return length;
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;

        /**
         * Unlike the SDK, the mode, passed-by points, avoid polygons and avoid road are dropped,
         * so every route runs straight from start to end.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int code);

        void onDriveRouteSearched(DriveRouteResult result, int code);

        void onWalkRouteSearched(WalkRouteResult result, int code);

        void onRideRouteSearched(RideRouteResult result, int code);
    }
}
