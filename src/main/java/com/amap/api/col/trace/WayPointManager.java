package com.amap.api.col.trace;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;

import java.util.ArrayList;
import java.util.List;

/**
 * The way points of the driver's route, with where each lies on the path and what is left to it.
 */
public class WayPointManager {
    private final List<RouteWayPoint> wayPoints = new ArrayList<>();

    public WayPointManager(List<LatLng> points) {
        if (points != null) {
            setWayPoints(points);
        }
    }

    public List<RouteWayPoint> getWayPoints() {
        return wayPoints;
    }

    public int getCount() {
        return wayPoints.size();
    }

    public List<LatLng> getPositions() {
        List<LatLng> points = new ArrayList<>();
        for (RouteWayPoint wayPoint : wayPoints) {
            points.add(wayPoint.getPosition());
        }
        return points;
    }

    /** Replaces the way points. */
    public void setWayPoints(List<LatLng> points) {
        wayPoints.clear();
        if (points != null) {
            for (int i = 0; i < points.size(); i++) {
                wayPoints.add(new RouteWayPoint(0, null, points.get(i), 0));
            }
        }
    }

    public boolean contains(RouteWayPoint wayPoint) {
        return wayPoints.contains(wayPoint);
    }

    /** The way point the car reaches next: the first one not reached. */
    public RouteWayPoint getNextWayPoint() {
        for (RouteWayPoint wayPoint : wayPoints) {
            if (!wayPoint.isArrived()) {
                return wayPoint;
            }
        }
        return null;
    }

    /** Forgets what was left to each way point, before a new route. */
    public void clearRemaining() {
        for (RouteWayPoint wayPoint : wayPoints) {
            wayPoint.setTime(0);
            wayPoint.setDistance(0);
        }
    }

    /** Where the way points not reached lie on the path: the indexes, in their order. */
    public void setIndexes(AMapNaviPath path, int[] indexes) {
        int next = 0;
        for (RouteWayPoint wayPoint : wayPoints) {
            if (!wayPoint.isArrived() && indexes != null && next < indexes.length) {
                wayPoint.setIndex(indexes[next++]);
            }
        }
    }

    /**
     * What is left to each way point not reached, from the current step and what is left of it:
     * a path has a step between each two of its points.
     */
    public void updateRemaining(AMapNavi navi, int step, int time, int distance) {
        AMapNaviPath path = navi.getNaviPath();
        if (path == null) {
            return;
        }
        List<AMapNaviStep> steps = path.getSteps();
        for (RouteWayPoint wayPoint : wayPoints) {
            if (wayPoint.isArrived() || wayPoint.getIndex() <= step) {
                continue;
            }
            int timeLeft = time;
            int distanceLeft = distance;
            for (int i = step + 1; i < wayPoint.getIndex() && i < steps.size(); i++) {
                timeLeft += steps.get(i).getTime();
                distanceLeft += steps.get(i).getLength();
            }
            wayPoint.setTime(timeLeft);
            wayPoint.setDistance(distanceLeft);
        }
    }
}
