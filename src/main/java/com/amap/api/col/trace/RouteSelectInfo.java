/*
 * Parcelable result of a route-selection (dt_selectpath) message. It holds the chosen route id,
 * the command id kept in info, and the server's errcode and errdetail. It also holds a fixed code
 * that PushMessageParser copies into PushMessage.code.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 路线协商信息
 */
public class RouteSelectInfo implements Parcelable {
    /**
     * No setter exists, so each instance reports this value unless a parcel carries another.
     */
    private int code = 20008;
    private String info;
    private int errorCode;
    private String errorDetail;
    private String selectRouteId;

    public RouteSelectInfo() {

    }

    /**
     * Reads code, selectRouteId, info, errorCode, errorDetail, the same order writeToParcel uses.
     * PushError, by contrast, places info second and has no route id.
     */
    protected RouteSelectInfo(Parcel in) {
        code = in.readInt();
        selectRouteId = in.readString();
        info = in.readString();
        errorCode = in.readInt();
        errorDetail = in.readString();
    }

    public static final Creator<RouteSelectInfo> CREATOR = new Creator<RouteSelectInfo>() {
        @Override
        public RouteSelectInfo createFromParcel(Parcel in) {
            return new RouteSelectInfo(in);
        }

        @Override
        public RouteSelectInfo[] newArray(int size) {
            return new RouteSelectInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(selectRouteId);
        dest.writeString(info);
        dest.writeInt(errorCode);
        dest.writeString(errorDetail);
    }

    public int getCode() {
        return code;
    }

    public String getSelectRouteId() {
        return selectRouteId;
    }

    public void setSelectRouteId(String selectRouteId) {
        this.selectRouteId = selectRouteId;
    }

    public String getInfo() {
        return info;
    }

    /**
     * When built by parseSelectPath, this holds the cmdid taken from the message arg.
     */
    public void setInfo(String info) {
        this.info = info;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
