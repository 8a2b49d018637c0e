/*
 * Stand-in for the navigation engine's backup path (com.amap.api.navi, not available here).
 */
package com.amap.api.navi.model;

public class NaviPath {
    private final AMapNaviPath path;

    public NaviPath(AMapNaviPath path) {
        this.path = path;
    }

    public AMapNaviPath getAmapNaviPath() {
        return path;
    }
}
