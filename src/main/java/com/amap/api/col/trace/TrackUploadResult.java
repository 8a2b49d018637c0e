package com.amap.api.col.trace;

import android.os.Parcelable;

/**
 * The answer to an order-info upload: its status only.
 */
public class TrackUploadResult extends ApiResult<Parcelable> {
}
