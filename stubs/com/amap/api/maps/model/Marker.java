/*
 * Stand-in for the map SDK's Marker (com.amap.api.maps, not available here).
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker extends BasePointOverlay {
    private final String title;

    public Marker(AMap map, MarkerOptions options) {
        super(map, options.getPosition());
        this.title = options.getTitle();
        this.rotateAngle = options.getRotateAngle();
    }

    public String getTitle() {
        return title;
    }
}
