/*
 * Stand-in for the route-search SDK's BusRouteResult (com.amap.api.services, not available here):
 * the app never asks for one.
 */
package com.amap.api.services.route;

public class BusRouteResult {
}
