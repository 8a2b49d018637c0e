package com.autonavi.foundation.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.foundation.utils.url.DeviceInfo;

/**
 * The newest fix of the system's location providers. Each one it hands out is also kept as the
 * device's last position in DeviceInfo.
 */
public class LocationSDK {
    /** How old a fix may be when old ones are not accepted. */
    public static final long FRESH_MILLIS = 60 * 1000;
    private static final LocationSDK sInstance = new LocationSDK();

    public static LocationSDK getInstance() {
        return sInstance;
    }

    /**
     * The newest fix, or null; with allowOld false, only one from the last minute.
     */
    public Location getLatestLocation(boolean allowOld) {
        Context context = AMapAppGlobal.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        try {
            for (String provider : manager.getProviders(false)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                    latest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (latest == null || (!allowOld && System.currentTimeMillis() - latest.getTime() > FRESH_MILLIS)) {
            return null;
        }
        DeviceInfo.getInstance(context).setPosition(latest.getLongitude(), latest.getLatitude());
        return latest;
    }
}
