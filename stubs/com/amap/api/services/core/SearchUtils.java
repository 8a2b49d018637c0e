/*
 * Stand-in for the route-search SDK's SearchUtils (com.amap.api.services, not available here).
 */
package com.amap.api.services.core;

public class SearchUtils {

    public static String getVersion() {
        return "stand-in";
    }
}
