/*
 * Parcelable result of parsing one push message. It holds header fields from the envelope, a
 * dataType tag and a code. It also holds a Parcelable data object whose class depends on dataType:
 * PushDataInfo, RouteTrackResult, RouteSelectInfo, PushError or UserInfoData, as PushMessageParser
 * sets them.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * apush/服务端的消息
 */
public class PushMessage implements Parcelable {
    private long time;
    private String msgType;
    private String msgId;
    private String app;
    /**
     * Stays 0_1 when the parser sets no tag. That happens for a simple message whose arg dataType
     * is not 0_2, an arg with no data object, or an unknown dataType.
     */
    private String dataType = "0_1";
    private Parcelable data;

    /**
     * Kept when the parser finds no data, or when a data parser returns null. Otherwise it is
     * replaced by the data object's code.
     */
    private int code = 20001;

    public PushMessage() {

    }

    /**
     * Field order must mirror writeToParcel. data is read with this class's loader, so its
     * concrete class must be loadable from that loader.
     */
    protected PushMessage(Parcel in) {
        time = in.readLong();
        msgType = in.readString();
        msgId = in.readString();
        app = in.readString();
        dataType = in.readString();
        code = in.readInt();
        data = in.readParcelable(PushMessage.class.getClassLoader());
    }

    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeString(msgType);
        dest.writeString(msgId);
        dest.writeString(app);
        dest.writeString(dataType);
        dest.writeInt(code);
        // data may be null; Android writes a null marker that readParcelable turns back into null.
        dest.writeParcelable(data, flags);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Parcelable getData() {
        return data;
    }

    public void setData(Parcelable data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
