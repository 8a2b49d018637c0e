package com.amap.api.col.trace;

/**
 * The answer to a track query, with the driver's track.
 */
public class RouteQueryResult extends ApiResult<android.os.Parcelable> {
    public RouteTrackResult trackResult;
}
