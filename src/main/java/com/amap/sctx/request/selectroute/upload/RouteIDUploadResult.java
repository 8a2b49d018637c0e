package com.amap.sctx.request.selectroute.upload;

import android.os.Parcelable;

/**
 * What binding a route id to an order answers besides its status: nothing yet.
 */
public abstract class RouteIDUploadResult implements Parcelable {
}
