package com.amap.api.col.trace;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;

/**
 * The navigation events the driver's route manager follows.
 */
public interface NaviEventListener {
    /** A route was selected by id. */
    void onSelectRouteId(int routeId);

    /** The navigation path changed. */
    void onChangeNaviPath(int routeId);

    /** Emulated navigation ended. */
    void onEndEmulatorNavi();

    /** The destination is reached. */
    void onArriveDestination();

    /** A way point is reached. */
    void onArrivedWayPoint(int wayPoint);

    /** Route calculation failed. */
    void onCalculateRouteFailure(int errorCode);

    /** Route calculation succeeded. */
    void onCalculateRouteSuccess(int[] pathIds);

    void onLocationChange(AMapNaviLocation location);

    void onNaviInfoUpdate(NaviInfo info);

    /** Whether no better path was found. */
    void onBetterPathSearched(boolean noBetterPath);

    /** The route was calculated again on the way. */
    void onRecalculateRoute();

    /** Traffic changed. */
    void onTrafficStatusUpdate();

    /** Backup paths changed. */
    void onUpdateBackupPath(NaviPath[] paths);

    /** The navigation path was updated. */
    void onUpdateNaviPath();
}
