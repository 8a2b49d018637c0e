package com.amap.api.col.trace;

/**
 * Told when the user focuses one of the drawn routes.
 */
public interface RouteFocusListener {
    void onFocusRoute(NaviPathDetail path);
}
