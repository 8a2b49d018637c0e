package com.amap.location.offline;

/**
 * What a host of the offline module hears from it. The module reports nothing yet, and the SDK
 * hands it no listener (ComponentFactory).
 */
public interface OfflineListener {
}
