/*
 * Stand-in for the push service's client (a push SDK, not rebuilt here): it hands out one device
 * id for this installation, made the first time it is asked for and kept in the app's preferences.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.amap.app.AMapAppGlobal;

import java.util.UUID;

public class CloudPushService {

    public synchronized String getDeviceId() {
        SharedPreferences preferences = AMapAppGlobal.getApplication().getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }
}
