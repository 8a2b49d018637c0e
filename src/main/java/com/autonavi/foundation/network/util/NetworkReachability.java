/*
 * Classifies the active connection from ConnectivityManager as none, Wi-Fi, a mobile generation or
 * unknown, and relays connectivity broadcasts to registered listeners. The first listener added
 * registers one receiver on the application context. Each broadcast recomputes the type and passes
 * it to every listener in the copy-on-write list, so listeners may be added or removed while a
 * broadcast is being handled. The receiver stays registered even after all listeners are removed.
 */
package com.autonavi.foundation.network.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The current network type, and listeners told when it changes.
 */
public class NetworkReachability {

    public enum NetworkType {
        NONE, WIFI, G2, G3, G4, UNKNOWN
    }

    public interface NetworkStateChangeListener {
        void networkStateChanged(NetworkType networkType);
    }

    /**
     * Copy-on-write, so iterating in onReceive never fails while another thread adds or removes a
     * listener.
     */
    private static final List<NetworkStateChangeListener> sListeners = new CopyOnWriteArrayList<>();
    private static BroadcastReceiver sReceiver;

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service, no active network, or a network that is not connected all count
        // as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        // Any type that is neither Wi-Fi nor mobile is UNKNOWN.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.UNKNOWN;
        }
        // Mobile subtypes map to generations, for example EDGE to G2, HSPA to G3 and LTE to G4;
        // any subtype not listed gives UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.G2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NetworkType.G3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.G4;
            default:
                return NetworkType.UNKNOWN;
        }
    }

    public static boolean isConnected(Context context) {
        return getNetworkType(context) != NetworkType.NONE;
    }

    /**
     * Listens for connectivity broadcasts from the first listener on.
     */
    public static synchronized void addNetworkChangeListener(Context context, NetworkStateChangeListener listener) {
        // Duplicates are allowed, so adding the same listener twice makes it hear each change
        // twice.
        sListeners.add(listener);
        if (sReceiver == null) {
            // The application context lets the receiver outlive the caller's activity without
            // holding a reference to it.
            final Context appContext = context.getApplicationContext();
            sReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // The type is recomputed from the current state rather than read from the
                    // intent, so every listener gets the same value.
                    NetworkType type = getNetworkType(appContext);
                    for (NetworkStateChangeListener l : sListeners) {
                        l.networkStateChanged(type);
                    }
                }
            };
            appContext.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Removes a single occurrence when the listener was added more than once.
     */
    public static void removeNetworkChangeListener(NetworkStateChangeListener listener) {
        sListeners.remove(listener);
    }
}
