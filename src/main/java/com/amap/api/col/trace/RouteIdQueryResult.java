/*
 * Result type for the route id query, whose data is a RouteIdInfo.
 */
package com.amap.api.col.trace;

public class RouteIdQueryResult extends ApiResult<RouteIdInfo> {
}
