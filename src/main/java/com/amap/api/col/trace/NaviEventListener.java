package com.amap.api.col.trace;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;

/**
 * The navigation events the driver's route manager follows.
 */
public interface NaviEventListener {
    /** A route was selected by id. */
    void a(int routeId);

    /** The navigation path changed. */
    void b(int routeId);

    /** Emulated navigation ended. */
    void c();

    /** The destination is reached. */
    void d();

    /** A way point is reached. */
    void d(int wayPoint);

    /** Route calculation failed. */
    void c(int errorCode);

    /** Route calculation succeeded. */
    void a(int[] pathIds);

    void a(AMapNaviLocation location);

    void a(NaviInfo info);

    /** Whether no better path was found. */
    void a(boolean noBetterPath);

    /** The route was calculated again on the way. */
    void a();

    /** Traffic changed. */
    void b();

    /** Backup paths changed. */
    void a(NaviPath[] paths);

    /** The navigation path was updated. */
    void e();
}
