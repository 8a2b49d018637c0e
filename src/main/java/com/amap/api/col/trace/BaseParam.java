package com.amap.api.col.trace;

import android.content.Context;

/**
 * The input of a request that TraceUploader.calculateRouteForSelect runs: it builds the request,
 * and names the code of the request and the code its answer reaches the callback with.
 */
public abstract class BaseParam {

    public abstract ApiRequest createRequest(Context context);

    public abstract int getRequestCode();

    public abstract int getResponseCode();
}
