/*
 * Stand-in for the navigation engine's ride-hailing mode (com.amap.api.navi, not available here).
 */
package com.amap.api.navi.enums;

public enum AMapNaviOnlineCarHailingType {
    NONE, PICKUP, TRANSPORT
}
