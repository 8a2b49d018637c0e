/*
 * Stand-in for the map SDK's MapsInitializer (com.amap.api.maps, not available here).
 */
package com.amap.api.maps;

public final class MapsInitializer {

    public static String getVersion() {
        return "stand-in";
    }
}
