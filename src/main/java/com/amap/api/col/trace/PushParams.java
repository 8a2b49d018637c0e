/*
 * Parcelable set of identifiers for one push session: app name, order id, sdk type, user type and
 * user id. KeepAliveUrlBuilder places them into the keep-alive query string in the same order they
 * are declared.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * apush参数配置
 */
public class PushParams implements Parcelable, Cloneable {
    private String appName; //应用名
    private String orderId; //订单号
    /**
     * No setter exists, so this stays Android unless a parcel carries another value.
     */
    private String sdkType = "Android"; //sdk类型
    private int userType; //用户类型
    private String userId; //用户id

    public PushParams() {

    }

    /**
     * Reads in the order writeToParcel writes. The int userType sits between sdkType and userId,
     * so both orders must change together.
     */
    protected PushParams(Parcel in) {
        appName = in.readString();
        orderId = in.readString();
        sdkType = in.readString();
        userType = in.readInt();
        userId = in.readString();
    }

    public static final Creator<PushParams> CREATOR = new Creator<PushParams>() {
        @Override
        public PushParams createFromParcel(Parcel in) {
            return new PushParams(in);
        }

        @Override
        public PushParams[] newArray(int size) {
            return new PushParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(orderId);
        dest.writeString(sdkType);
        dest.writeInt(userType);
        dest.writeString(userId);
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSdkType() {
        return sdkType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
