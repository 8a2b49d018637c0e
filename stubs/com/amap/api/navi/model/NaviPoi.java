/*
 * Stand-in for the navigation engine's NaviPoi (com.amap.api.navi, not available here).
 */
package com.amap.api.navi.model;

import com.amap.api.maps.model.LatLng;

public class NaviPoi {
    private final LatLng coordinate;

    public NaviPoi(String name, LatLng coordinate, String poiId) {
        this.coordinate = coordinate;
    }

    public LatLng getCoordinate() {
        return coordinate;
    }
}
