/*
 * Stand-in for the map SDK's point overlay base (com.amap.api.maps, not available here): a point
 * on the map that can be moved, turned, hidden and show its info window from the map's adapter.
 */
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

public abstract class BasePointOverlay {
    final AMap map;
    LatLng position;
    float rotateAngle;
    boolean visible = true;
    View infoWindow;

    BasePointOverlay(AMap map, LatLng position) {
        this.map = map;
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Asks the map's info window adapter for the window and keeps it; null when there is none. */
    public void showInfoWindow() {
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        infoWindow = adapter == null ? null : adapter.getInfoWindow((Marker) this);
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    /** The info window shown last, or null. */
    public View getInfoWindow() {
        return infoWindow;
    }

    public void remove() {
        map.remove(this);
    }
}
