/*
 * Stand-in for the map SDK's MarkerOptions (com.amap.api.maps, not available here).
 */
package com.amap.api.maps.model;

public class MarkerOptions {
    private LatLng position;
    private String title;
    private float rotateAngle;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions rotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }
}
