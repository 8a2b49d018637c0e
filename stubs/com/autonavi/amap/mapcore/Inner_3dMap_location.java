/*
 * Stand-in for the map SDK's location class (com.autonavi.amap.mapcore, not available here): an
 * android.location.Location with a location type (1 for a satellite fix, 0 otherwise).
 */
package com.autonavi.amap.mapcore;

import android.location.Location;
import android.location.LocationManager;

public class Inner_3dMap_location extends Location {

    public Inner_3dMap_location(Location location) {
        super(location);
    }

    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 0;
    }
}
