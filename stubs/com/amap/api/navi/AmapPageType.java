/*
 * Stand-in for the navigation page's page type (com.amap.api.navi, not available here).
 */
package com.amap.api.navi;

public enum AmapPageType {
    NAVI
}
