/*
 * Stand-in for the navigation page's vehicle type (com.amap.api.navi, not available here).
 */
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
