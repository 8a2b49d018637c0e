package com.amap.location.engine;

import com.amap.location.common.model.AmapLoc;
import com.amap.location.offline.OfflineConfig;

/**
 * What the host sets up the engine with.
 */
public class EngineConfig {
    public Settings settings = new Settings();
    public OfflineConfig offlineConfig = new OfflineConfig();
    public String adCode;
    public String city;
    /** The host keeps its latest known location here; requests then carry it. */
    public LocationHolder locationHolder = new LocationHolder();
    /** The host app's name and version, sent with each request. */
    public String appInfo;
    public ClientInfo clientInfo = new ClientInfo();

    public static class Settings {
        public int fingerprintCacheSize = 200;
        public long fingerprintCacheTime = 24 * 3600 * 1000L;
        public boolean offlineEnabled = true;
        public boolean fingerprintEnabled = true;
        public boolean fingerprintFirst = false;
        public boolean memoryCacheEnabled = true;
        /** Within this time after a server fix, local sources are asked before the server. */
        public long fixInterval = 30000;
        /** The share of access points two scans must have in common to count as the same place. */
        public double wifiSimilarity = 0.6;
        public long slowNetworkTimeout = 20000;
        public long fastNetworkTimeout = 10000;

        public int getFingerprintCacheSize() {
            return fingerprintCacheSize;
        }

        public long getFingerprintCacheTime() {
            return fingerprintCacheTime;
        }

        public boolean isOfflineEnabled() {
            return offlineEnabled;
        }

        public boolean isFingerprintEnabled() {
            return fingerprintEnabled;
        }

        public boolean isFingerprintFirst() {
            return fingerprintFirst;
        }

        public boolean isMemoryCacheEnabled() {
            return memoryCacheEnabled;
        }

        public long getFixInterval() {
            return fixInterval;
        }

        public double getWifiSimilarity() {
            return wifiSimilarity;
        }

        public long getSlowNetworkTimeout() {
            return slowNetworkTimeout;
        }

        public long getFastNetworkTimeout() {
            return fastNetworkTimeout;
        }
    }

    public static class LocationHolder {
        public volatile AmapLoc location;
    }

    public static class ClientInfo {
        public String appKey;
        public String license;
        public String userId;
    }
}
