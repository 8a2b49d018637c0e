/*
 * Maps the active network to the status code AMapLogAllInCloudStrategy reports. Wi-Fi gives 2;
 * EDGE, HSPA and LTE mobile networks give 3, 4 and 5; NR and a disconnected network both give 1.
 */
package com.autonavi.business.app.amapLog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AMapLogAllInCloudStrategyTest {

    /**
     * Sets the active network on the shadowed ConnectivityManager, then asks a new strategy for
     * its code. The network is marked available, and connected only when connected is true.
     */
    private static int statusOn(int type, int subType, boolean connected) {
        NetworkInfo.DetailedState state = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, type, subType, true, connected));
        return new AMapLogAllInCloudStrategy("").currentNetworkStatus();
    }

    @Test
    public void networkCodes() {
        assertEquals(2, statusOn(ConnectivityManager.TYPE_WIFI, 0, true));
        assertEquals(3, statusOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true));
        assertEquals(4, statusOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true));
        assertEquals(5, statusOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true));
        // An NR mobile network reports the same code 1 as a disconnected Wi-Fi network.
        assertEquals(1, statusOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true));
        assertEquals(1, statusOn(ConnectivityManager.TYPE_WIFI, 0, false));
    }
}
