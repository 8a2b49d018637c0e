/*
 * Builds the route's point list once, in the constructor, and later draws, removes or frames that
 * same list. The list runs from the start point, through the points of every traffic segment of
 * every step, to the end point. addToMap removes any line it drew before, so the overlay holds at
 * most one polyline on the map.
 */
package com.autonavi.business.sctx;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.TMC;

import java.util.ArrayList;
import java.util.List;

/**
 * A drive route of the route search on the map: one line along its steps from start to end.
 */
public class DrivingRouteOverlay {
    private final AMap mMap;
    private final List<LatLng> mPoints = new ArrayList<>();
    private Polyline mLine;

    public DrivingRouteOverlay(AMap map, DrivePath path, LatLng start, LatLng end) {
        mMap = map;
        mPoints.add(start);
        for (DriveStep step : path.getSteps()) {
            for (TMC tmc : step.getTMCs()) {
                for (LatLonPoint point : tmc.getPolyline()) {
                    LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                    // A point equal to the last one kept is skipped. So where one segment ends
                    // where the next begins, e.g. A-B then B-C, the list holds A, B, C.
                    if (!latLng.equals(mPoints.get(mPoints.size() - 1))) {
                        mPoints.add(latLng);
                    }
                }
            }
        }
        if (!end.equals(mPoints.get(mPoints.size() - 1))) {
            mPoints.add(end);
        }
    }

    public void addToMap() {
        removeFromMap();
        mLine = mMap.addPolyline(new PolylineOptions().addAll(mPoints).color(Color.GREEN));
    }

    public void removeFromMap() {
        if (mLine != null) {
            mLine.remove();
            mLine = null;
        }
    }

    /** Moves the camera over the route, inside the padding. */
    public void zoomToSpan(int left, int top, int right, int bottom) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : mPoints) {
            builder.include(point);
        }
        // The bounds cover every point, start and end included. newLatLngBoundsRect takes its
        // padding as left, right, top, bottom, which is the order passed here.
        mMap.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), left, right, top, bottom));
    }
}
