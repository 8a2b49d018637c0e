/*
 * Describes one rider of a carpool order and passes between components as a Parcelable. The id and
 * both points are fixed by the constructor. The two way-point indexes and the order status are set
 * later through setters and are 0 until then. writeToParcel and the Parcel constructor, reached
 * through CREATOR, write and read all six fields in the same order.
 */
package com.amap.sctx;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * A rider of a carpool order: where they get on and off, and at which way points of the route.
 */
public class UserInfo implements Parcelable {
    private final String userId;
    private final LatLng startPoint;
    private final LatLng endPoint;
    /**
     * Index into the route's way points where this rider gets on; 0 until set, so 0 cannot be told
     * apart from an index that was never set.
     */
    private int startWayPointIndex;
    private int endWayPointIndex;
    private int orderStatus;

    public UserInfo(String userId, LatLng startPoint, LatLng endPoint) {
        this.userId = userId;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: one string, two LatLngs,
     * then three ints. A new field must go at the same position on both sides, or every later
     * value shifts.
     */
    protected UserInfo(Parcel in) {
        userId = in.readString();
        startPoint = in.readParcelable(LatLng.class.getClassLoader());
        endPoint = in.readParcelable(LatLng.class.getClassLoader());
        startWayPointIndex = in.readInt();
        endWayPointIndex = in.readInt();
        orderStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeParcelable(startPoint, flags);
        dest.writeParcelable(endPoint, flags);
        dest.writeInt(startWayPointIndex);
        dest.writeInt(endWayPointIndex);
        dest.writeInt(orderStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public String getUserId() {
        return userId;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public int getStartWayPointIndex() {
        return startWayPointIndex;
    }

    public void setStartWayPointIndex(int startWayPointIndex) {
        this.startWayPointIndex = startWayPointIndex;
    }

    public int getEndWayPointIndex() {
        return endWayPointIndex;
    }

    public void setEndWayPointIndex(int endWayPointIndex) {
        this.endWayPointIndex = endWayPointIndex;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
