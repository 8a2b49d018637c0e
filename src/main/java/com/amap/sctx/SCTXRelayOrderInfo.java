/*
 * Carries a follow-on order id and its start position across Parcel boundaries. writeToParcel
 * writes the id and then the position. The Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.amap.sctx;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

/**
 * The follow-on order a driver takes while still on the current one, and where it starts.
 */
public class SCTXRelayOrderInfo implements Parcelable {
    public String orderId;
    public LatLng position;

    public SCTXRelayOrderInfo(String orderId, LatLng position) {
        this.orderId = orderId;
        this.position = position;
    }

    /**
     * The reads must keep writeToParcel's order; swapping the two would misread the stream.
     */
    protected SCTXRelayOrderInfo(Parcel in) {
        orderId = in.readString();
        // LatLng's class loader is passed so that the nested parcelable can be recreated.
        position = in.readParcelable(LatLng.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeParcelable(position, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SCTXRelayOrderInfo> CREATOR = new Creator<SCTXRelayOrderInfo>() {
        @Override
        public SCTXRelayOrderInfo createFromParcel(Parcel in) {
            return new SCTXRelayOrderInfo(in);
        }

        @Override
        public SCTXRelayOrderInfo[] newArray(int size) {
            return new SCTXRelayOrderInfo[size];
        }
    };
}
