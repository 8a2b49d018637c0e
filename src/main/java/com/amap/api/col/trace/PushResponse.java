package com.amap.api.col.trace;

import android.os.Parcelable;

/**
 * The answer to a push exchange: its status only.
 */
public class PushResponse extends ApiResult<Parcelable> {
}
