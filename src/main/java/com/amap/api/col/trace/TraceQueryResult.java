package com.amap.api.col.trace;

import android.os.Parcelable;

import com.amap.sctx.trace.SCTXTraceResult;

/**
 * The answer to a driven-trace search.
 */
public class TraceQueryResult extends ApiResult<Parcelable> {
    public SCTXTraceResult traceResult;
}
