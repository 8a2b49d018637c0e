/*
 * Result type for the route-bind call, with RouteIDUploadResult as its data type.
 */
package com.amap.api.col.trace;

import com.amap.sctx.request.selectroute.upload.RouteIDUploadResult;

public class RouteBindResult extends ApiResult<RouteIDUploadResult> {
}
