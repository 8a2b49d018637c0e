/*
 * Stand-in for the navigation page's event callback (com.amap.api.navi, not available here).
 */
package com.amap.api.navi;

public interface INaviInfoCallback {
}
