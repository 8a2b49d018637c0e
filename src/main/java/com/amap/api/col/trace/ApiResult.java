package com.amap.api.col.trace;

import android.os.Parcelable;

/**
 * A server answer: its code, message and detail, and the payload when there is one.
 */
public class ApiResult<T extends Parcelable> {
    public int code = -1;
    public String message;
    public String detail;
    public T data;
}
