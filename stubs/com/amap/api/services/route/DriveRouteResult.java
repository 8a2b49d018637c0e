/*
 * Stand-in for the route-search SDK's DriveRouteResult (com.amap.api.services, not available here).
 * Parcelable only so that the app can hand it on in a Bundle within the process.
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DriveRouteResult implements Parcelable {
    private final List<DrivePath> paths;

    public DriveRouteResult(List<DrivePath> paths) {
        this.paths = paths;
    }

    public List<DrivePath> getPaths() {
        return paths;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
