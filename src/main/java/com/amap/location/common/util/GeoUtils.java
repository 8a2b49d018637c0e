/*
 * Measures the distance from one fix to another with Android's Location.distanceBetween, which
 * writes the result into the array's first slot.
 */
package com.amap.location.common.util;

import android.location.Location;

import com.amap.location.common.model.AmapLoc;

public class GeoUtils {
    /** The distance between two fixes in metres. */
    public static float distance(AmapLoc a, AmapLoc b) {
        float[] results = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), results);
        return results[0];
    }
}
