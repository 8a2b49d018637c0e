/*
 * Stand-in for the navigation engine's AMapNaviPath (com.amap.api.navi, not available here): the
 * points of a calculated path, a step per leg between them, its length and time. It knows no
 * tolls, traffic lights or traffic.
 */
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviPath {
    private final long pathId;
    private final List<NaviLatLng> coords;
    private final List<NaviLatLng> wayPoints;
    private final int[] wayPointIndex;
    private final List<AMapNaviStep> steps = new ArrayList<>();
    private int allLength;
    private int allTime;

    /** wayPointIndex: the index in coords of each way point. speed in metres a second. */
    public AMapNaviPath(long pathId, List<NaviLatLng> coords, List<NaviLatLng> wayPoints, int[] wayPointIndex, double speed) {
        this.pathId = pathId;
        this.coords = coords;
        this.wayPoints = wayPoints;
        this.wayPointIndex = wayPointIndex;
        float[] result = new float[1];
        for (int i = 1; i < coords.size(); i++) {
            android.location.Location.distanceBetween(coords.get(i - 1).getLatitude(), coords.get(i - 1).getLongitude(),
                    coords.get(i).getLatitude(), coords.get(i).getLongitude(), result);
            AMapNaviStep step = new AMapNaviStep((int) result[0], (int) (result[0] / speed));
            steps.add(step);
            allLength += step.getLength();
            allTime += step.getTime();
        }
    }

    public long getPathid() {
        return pathId;
    }

    public List<NaviLatLng> getCoordList() {
        return coords;
    }

    public List<NaviLatLng> getWayPoint() {
        return wayPoints;
    }

    public int[] getWayPointIndex() {
        return wayPointIndex;
    }

    public List<AMapNaviStep> getSteps() {
        return steps;
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }

    public int getTollCost() {
        return 0;
    }

    public List<Object> getLightList() {
        return new ArrayList<>();
    }

    public int getDataVersion() {
        return 1;
    }
}
