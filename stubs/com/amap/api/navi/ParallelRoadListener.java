/*
 * Stand-in for the navigation engine's parallel-road listener (com.amap.api.navi, not available
 * here).
 */
package com.amap.api.navi;

import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;

public interface ParallelRoadListener {
    void notifyParallelRoad(AMapNaviParallelRoadStatus status);
}
