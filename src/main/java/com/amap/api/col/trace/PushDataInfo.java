/*
 * Carries a passenger's pushed change of the order through Android parcels. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, and CREATOR hands that
 * constructor to the platform.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * A change the passenger asked for, pushed to the driver: new way points (startInfo) and new
 * pickup and destination (endInfo), as text and as points, with the times of the push.
 */
public class PushDataInfo implements Parcelable {
    public String startInfo;
    public String endInfo;
    public List<LatLng> wayPoints;
    public List<LatLng> poiPoints;
    public String startTime;
    public String endTime;
    /**
     * A new object starts with code 20004; one rebuilt from a parcel takes the code that was
     * written.
     */
    public int code = 20004;

    public PushDataInfo() {
    }

    /**
     * Must read field for field in writeToParcel's order: swapping the two strings would swap
     * their values silently, and moving the int would misread every later field.
     */
    protected PushDataInfo(Parcel in) {
        startInfo = in.readString();
        endInfo = in.readString();
        // A list written as null by writeTypedList comes back as null, not empty.
        wayPoints = in.createTypedArrayList(LatLng.CREATOR);
        poiPoints = in.createTypedArrayList(LatLng.CREATOR);
        startTime = in.readString();
        endTime = in.readString();
        code = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startInfo);
        dest.writeString(endInfo);
        dest.writeTypedList(wayPoints);
        dest.writeTypedList(poiPoints);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeInt(code);
    }

    public String getStartInfo() {
        return startInfo;
    }

    public String getEndInfo() {
        return endInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushDataInfo> CREATOR = new Creator<PushDataInfo>() {
        @Override
        public PushDataInfo createFromParcel(Parcel in) {
            return new PushDataInfo(in);
        }

        @Override
        public PushDataInfo[] newArray(int size) {
            return new PushDataInfo[size];
        }
    };
}
