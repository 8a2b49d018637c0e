/*
 * Holds the trip points of a normal order and carries them across a Parcel. Way points are written
 * as a bare list of LatLng positions. On reading, they come back as new RouteWayPoint objects
 * built from each position and its list index, with 0 and null as the other arguments. The reading
 * constructor and writeToParcel must keep the same order: way points, pickup, destination.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The trip points of a normal order as the driver last uploaded them: way points, pickup and
 * destination.
 */
public class ExtraInfo implements Parcelable {
    private List<RouteWayPoint> wayPoints;
    private LatLng startPoint;
    private LatLng endPoint;

    public ExtraInfo() {
    }

    protected ExtraInfo(Parcel in) {
        // A null list written by writeToParcel reads back as null, which leaves wayPoints null
        // rather than empty.
        List<LatLng> points = in.createTypedArrayList(LatLng.CREATOR);
        if (points != null) {
            wayPoints = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                // The loop index is passed so that each rebuilt way point keeps its place in the
                // list.
                wayPoints.add(new RouteWayPoint(0, null, points.get(i), i));
            }
        }
        startPoint = in.readParcelable(LatLng.class.getClassLoader());
        endPoint = in.readParcelable(LatLng.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<LatLng> points = null;
        if (wayPoints != null) {
            points = new ArrayList<>();
            for (RouteWayPoint wayPoint : wayPoints) {
                points.add(wayPoint.getPosition());
            }
        }
        // writeTypedList accepts null, which pairs with the null check in the reading constructor.
        dest.writeTypedList(points);
        dest.writeParcelable(startPoint, flags);
        dest.writeParcelable(endPoint, flags);
    }

    public List<RouteWayPoint> getWayPoints() {
        return wayPoints;
    }

    public void setWayPoints(List<RouteWayPoint> wayPoints) {
        this.wayPoints = wayPoints;
    }

    /** The pickup. */
    public LatLng getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }

    /** The destination. */
    public LatLng getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
    }

    /** Whether there are way points, a pickup or a destination. */
    public boolean hasContent() {
        // An empty way point list with no pickup and no destination counts as no content.
        return (wayPoints != null && wayPoints.size() > 0) || startPoint != null || endPoint != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtraInfo> CREATOR = new Creator<ExtraInfo>() {
        @Override
        public ExtraInfo createFromParcel(Parcel in) {
            return new ExtraInfo(in);
        }

        @Override
        public ExtraInfo[] newArray(int size) {
            return new ExtraInfo[size];
        }
    };
}
