/*
 * One point of a driven trace, filled in through setters. Only its position can be read back; the
 * time, direction, height, speed and accuracy are only written here.
 */
package com.amap.sctx.trace;

import com.amap.api.maps.model.LatLng;

/**
 * One point of a driven trace.
 */
public class SCTXTraceLocation {
    private LatLng location;
    /**
     * Stored exactly as given, with no unit conversion.
     */
    private long locatetime;
    private double direction;
    private double height;
    private double speed;
    private double accuracy;

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setLocatetime(long locatetime) {
        this.locatetime = locatetime;
    }

    public void setDirection(double direction) {
        this.direction = direction;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }
}
