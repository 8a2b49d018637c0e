/*
 * Stand-in for the navigation engine's listener (com.amap.api.navi, not available here): the
 * events the stand-in engine reports.
 */
package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;

public interface AMapNaviListener {
    void onCalculateRouteSuccess(int[] pathIds);

    void onUpdateNaviPath();

    void onLocationChange(AMapNaviLocation location);

    void onNaviInfoUpdate(NaviInfo info);

    void onArrivedWayPoint(int index);

    void onArriveDestination();
}
