/*
 * Parcelable wrapper around one PushPayload. ExchangeRequest casts its request parameter to this
 * type and serializes the payload as the request body.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

public class PushPacket implements Parcelable, Cloneable {

    private PushPayload payload;

    public PushPayload getPayload() {
        return payload;
    }

    public PushPacket(PushPayload payload) {
        this.payload = payload;
    }

    protected PushPacket(Parcel in) {
        // Read with PushPayload's class loader. It comes back null if null was written.
        payload = in.readParcelable(PushPayload.class.getClassLoader());
    }

    public static final Creator<PushPacket> CREATOR = new Creator<PushPacket>() {
        @Override
        public PushPacket createFromParcel(Parcel in) {
            return new PushPacket(in);
        }

        @Override
        public PushPacket[] newArray(int size) {
            return new PushPacket[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the payload, matching the single read in the Parcel constructor.
        dest.writeParcelable(payload, flags);
    }
}
