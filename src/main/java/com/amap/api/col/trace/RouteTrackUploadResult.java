package com.amap.api.col.trace;

import android.os.Parcelable;

/**
 * The answer to a track upload: its status only.
 */
public class RouteTrackUploadResult extends ApiResult<Parcelable> {
}
