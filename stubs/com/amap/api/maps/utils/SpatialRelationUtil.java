/*
 * Stand-in for the map SDK's SpatialRelationUtil (com.amap.api.maps, not available here): the
 * point of a polyline nearest to a given point, with the index of the segment it lies on.
 */
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.List;

public final class SpatialRelationUtil {

    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        return calShortestDistancePoint(points, point, Float.NaN, 0d);
    }

    /**
     * Only segments heading within 90 degrees of the bearing count (any segment when the bearing
     * is NaN). The first such segment that passes within tolerance metres wins; else the nearest.
     * A single point counts as a segment of its own. Null when no segment counts.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point,
                                                                float bearing, double tolerance) {
        if (points == null || points.isEmpty() || point == null) {
            return null;
        }
        Pair<Integer, LatLng> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < Math.max(1, points.size() - 1); i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(Math.min(i + 1, points.size() - 1));
            if (!Float.isNaN(bearing) && !a.equals(b) && angleBetween(heading(a, b), bearing) > 90) {
                continue;
            }
            LatLng nearest = nearestOnSegment(a, b, point);
            double distance = AMapUtils.calculateLineDistance(nearest, point);
            if (distance <= tolerance) {
                return new Pair<>(i, nearest);
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Pair<>(i, nearest);
            }
        }
        return best;
    }

    private static LatLng nearestOnSegment(LatLng a, LatLng b, LatLng p) {
        // planar projection, with longitudes scaled by the cosine of the latitude
        double scale = Math.cos(Math.toRadians(p.latitude));
        double ax = a.longitude * scale, ay = a.latitude;
        double dx = b.longitude * scale - ax, dy = b.latitude - ay;
        double length = dx * dx + dy * dy;
        double t = length == 0 ? 0 : ((p.longitude * scale - ax) * dx + (p.latitude - ay) * dy) / length;
        t = Math.max(0, Math.min(1, t));
        return new LatLng(a.latitude + t * (b.latitude - a.latitude), a.longitude + t * (b.longitude - a.longitude));
    }

    private static double heading(LatLng a, LatLng b) {
        double scale = Math.cos(Math.toRadians(a.latitude));
        return (Math.toDegrees(Math.atan2((b.longitude - a.longitude) * scale, b.latitude - a.latitude)) + 360) % 360;
    }

    private static double angleBetween(double a, double b) {
        double d = Math.abs(a - b) % 360;
        return d > 180 ? 360 - d : d;
    }
}
