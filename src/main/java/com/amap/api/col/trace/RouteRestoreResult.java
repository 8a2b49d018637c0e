package com.amap.api.col.trace;

/**
 * Typed holder. Its data is set only by a successful restore response.
 */
public class RouteRestoreResult extends ApiResult<RouteRestoreData> {

}
