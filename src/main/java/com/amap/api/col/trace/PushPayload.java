/*
 * Holds one push message for the other party of an order and lets it pass through Android parcels.
 * data stays raw JSON text and is never parsed here.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message for the other party of an order, as the push exchange sends it. data is raw JSON.
 */
public class PushPayload implements Parcelable {
    public String appName;
    public String userId;
    public String orderId;
    public String sdkType;
    public int userType;
    public int msgType;
    public int reliable;
    public String receiver;
    public String data;

    public PushPayload() {
    }

    /**
     * Reads nine fields in writeToParcel's order (four strings, three ints, two strings); a change
     * on one side must be made on the other, or later fields are misread.
     */
    protected PushPayload(Parcel in) {
        appName = in.readString();
        userId = in.readString();
        orderId = in.readString();
        sdkType = in.readString();
        userType = in.readInt();
        msgType = in.readInt();
        reliable = in.readInt();
        receiver = in.readString();
        data = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(userId);
        dest.writeString(orderId);
        dest.writeString(sdkType);
        dest.writeInt(userType);
        dest.writeInt(msgType);
        dest.writeInt(reliable);
        dest.writeString(receiver);
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform calls createFromParcel to rebuild a PushPayload and newArray for arrays of
     * them.
     */
    public static final Creator<PushPayload> CREATOR = new Creator<PushPayload>() {
        @Override
        public PushPayload createFromParcel(Parcel in) {
            return new PushPayload(in);
        }

        @Override
        public PushPayload[] newArray(int size) {
            return new PushPayload[size];
        }
    };
}
