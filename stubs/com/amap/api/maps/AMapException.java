/*
 * Stand-in for the map SDK's AMapException (com.amap.api.maps, not available here).
 */
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
