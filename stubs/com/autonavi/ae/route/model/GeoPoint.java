/*
 * Stand-in for the navigation engine's GeoPoint (com.autonavi.ae, not available here): a
 * longitude/latitude pair with the members the app calls.
 */
package com.autonavi.ae.route.model;

public class GeoPoint {
    private final double mLongitude;
    private final double mLatitude;

    public GeoPoint(double longitude, double latitude) {
        mLongitude = longitude;
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }
}
