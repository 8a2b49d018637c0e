/*
 * Stand-in for the map SDK's PolylineOptions (com.amap.api.maps, not available here).
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int color;
    private float width = 10f;
    private BitmapDescriptor customTexture;

    public enum LineCapType {
        LineCapRound
    }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    /** Drawing order and line ends only matter to a screen. */
    public PolylineOptions zIndex(float zIndex) {
        return this;
    }

    public PolylineOptions lineCapType(LineCapType type) {
        return this;
    }

    /**
     * Kept only here: Polyline does not copy it and nothing draws it, while the SDK draws the
     * texture along the line.
     */
    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        this.customTexture = texture;
        return this;
    }

    public BitmapDescriptor getCustomTexture() {
        return customTexture;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
