/*
 * Stand-in for the map SDK's Marker (com.amap.api.maps, not available here).
 */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker extends BasePointOverlay {
    private final String title;
    private BitmapDescriptor icon;

    public Marker(AMap map, MarkerOptions options) {
        super(map, options.getPosition());
        this.title = options.getTitle();
        this.rotateAngle = options.getRotateAngle();
        this.icon = options.getIcon();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Taps and drawing order only matter to a screen. */
    public void setClickable(boolean clickable) {
    }

    public void setZIndex(float zIndex) {
    }

    public String getTitle() {
        return title;
    }
}
