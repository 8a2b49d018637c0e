package com.autonavi.foundation.utils.url;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps about the device between runs: its last position, in millionths of a degree
 * (0 when none is known).
 */
public class DeviceInfo {
    private final SharedPreferences mPreferences;

    private DeviceInfo(Context context) {
        mPreferences = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
    }

    public static DeviceInfo getInstance(Context context) {
        return new DeviceInfo(context);
    }

    public void setPosition(double lon, double lat) {
        mPreferences.edit().putInt("lon", (int) Math.round(lon * 1000000)).putInt("lat", (int) Math.round(lat * 1000000)).apply();
    }

    public int getLon() {
        return mPreferences.getInt("lon", 0);
    }

    public int getLat() {
        return mPreferences.getInt("lat", 0);
    }
}
