package com.autonavi.minimap.alc.inter;

/**
 * When the cloud log may upload: the current network as a code (1 none/other, 2 Wi-Fi, 3 2G,
 * 4 3G, 5 4G) and a JSON policy whose "records" name, per log level, the groups it uploads, the
 * network it needs ("network": 1 any, otherwise that code) and the seconds between uploads
 * ("timing").
 */
public interface IALCCloudStrategy {
    int currentNetworkStatus();

    String cloudStrategy();
}
