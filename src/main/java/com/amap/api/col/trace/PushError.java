/*
 * Parcelable holder for a server-reported alert. It carries the errcode and errdetail that
 * PushMessageParser.parseAlert copies from a dt_alert payload. It also carries a fixed code that
 * the parser copies into PushMessage.code.
 */
package com.amap.api.col.trace;

import android.os.Parcel;
import android.os.Parcelable;

//服务端返回错误
public class PushError implements Parcelable {
    /**
     * No setter exists, so every instance built here reports this value through getCode. The
     * parcel round trip preserves it.
     */
    private int code = 20016;
    private String info;
    private int errorCode;
    private String errorDetail;

    public PushError() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them: code, info, errorCode,
     * errorDetail. Changing one order without the other misreads the parcel.
     */
    protected PushError(Parcel in) {
        code = in.readInt();
        info = in.readString();
        errorCode = in.readInt();
        errorDetail = in.readString();
    }

    public static final Creator<PushError> CREATOR = new Creator<PushError>() {
        @Override
        public PushError createFromParcel(Parcel in) {
            return new PushError(in);
        }

        @Override
        public PushError[] newArray(int size) {
            return new PushError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(info);
        dest.writeInt(errorCode);
        dest.writeString(errorDetail);
    }

    public int getCode() {
        return code;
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
