/*
 * Result type for route calculation, whose data is a RouteLinkList.
 */
package com.amap.api.col.trace;

public class RouteCalcResult extends ApiResult<RouteLinkList> {

}
