/*
 * Reports whether the application's active network is Wi-Fi, using the type NetworkReachability
 * computes.
 */
package com.autonavi.foundation.common;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.foundation.network.util.NetworkReachability;

public class AMapNetworkState {
    public static boolean isWifiConnected() {
        return NetworkReachability.getNetworkType(AMapAppGlobal.getApplication()) == NetworkReachability.NetworkType.WIFI;
    }
}
