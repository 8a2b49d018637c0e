package com.amap.location.offline;

/**
 * Settings of the offline module.
 */
public class OfflineConfig {
    /** At most this many collected scans wait to go to the server with the next request. */
    public int maxCollect = 50;
}
