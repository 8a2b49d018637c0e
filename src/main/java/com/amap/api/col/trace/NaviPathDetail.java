/*
 * Extends the route summary with the selected flag, the route's points and its traffic spans, and
 * makes the whole object Parcelable. The inherited fields are written through their getters and
 * read through their setters, in the same order on both sides. A change to writeToParcel needs the
 * same change in the parcel constructor. Traffic spans travel as a flat int array of start, end
 * and status triples.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.NaviPathInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A route with its points and traffic spans, and whether it is the selected one.
 */
public class NaviPathDetail extends NaviPathInfo implements Parcelable {
    private boolean selected;
    private List<LatLng> points;
    private List<TrafficSpan> trafficStatus;

    public NaviPathDetail() {
    }

    protected NaviPathDetail(Parcel in) {
        setRouteId(in.readString());
        setDistance(in.readInt());
        setEstimatedTime(in.readInt());
        setTollCost(in.readInt());
        setTrafficLightCount(in.readInt());
        setLabel(in.readString());
        selected = in.readInt() == 1;
        points = in.createTypedArrayList(LatLng.CREATOR);
        // Spans are rebuilt three ints at a time: with 7 ints the loop takes indices 0-2 and 3-5
        // and drops the last one. A null array leaves trafficStatus null.
        int[] spans = in.createIntArray();
        if (spans != null) {
            trafficStatus = new ArrayList<>();
            for (int i = 0; i + 2 < spans.length; i += 3) {
                trafficStatus.add(new TrafficSpan(spans[i], spans[i + 1], spans[i + 2]));
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getRouteId());
        dest.writeInt(getDistance());
        dest.writeInt(getEstimatedTime());
        dest.writeInt(getTollCost());
        dest.writeInt(getTrafficLightCount());
        dest.writeString(getLabel());
        dest.writeInt(selected ? 1 : 0);
        dest.writeTypedList(points);
        int[] spans = null;
        if (trafficStatus != null) {
            // Each span takes three slots, so two spans give six ints: start0, end0, status0,
            // start1, end1, status1.
            spans = new int[trafficStatus.size() * 3];
            for (int i = 0; i < trafficStatus.size(); i++) {
                TrafficSpan span = trafficStatus.get(i);
                spans[i * 3] = span.start;
                spans[i * 3 + 1] = span.end;
                spans[i * 3 + 2] = span.status;
            }
        }
        // A null array is written when trafficStatus is null, so the reader gets null back and
        // keeps trafficStatus null.
        dest.writeIntArray(spans);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = points;
    }

    public List<TrafficSpan> getTrafficStatus() {
        return trafficStatus;
    }

    public void setTrafficStatus(List<TrafficSpan> trafficStatus) {
        this.trafficStatus = trafficStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NaviPathDetail> CREATOR = new Creator<NaviPathDetail>() {
        @Override
        public NaviPathDetail createFromParcel(Parcel in) {
            return new NaviPathDetail(in);
        }

        @Override
        public NaviPathDetail[] newArray(int size) {
            return new NaviPathDetail[size];
        }
    };
}
