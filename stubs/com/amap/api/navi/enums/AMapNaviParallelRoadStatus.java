/*
 * Stand-in for the navigation engine's parallel-road status (com.amap.api.navi, not available
 * here): the main/side road flag and the elevated road flag.
 */
package com.amap.api.navi.enums;

public class AMapNaviParallelRoadStatus {
    private final int parallelRoadStatusFlag;
    private final int elevatedRoadStatusFlag;

    public AMapNaviParallelRoadStatus(int parallelRoadStatusFlag, int elevatedRoadStatusFlag) {
        this.parallelRoadStatusFlag = parallelRoadStatusFlag;
        this.elevatedRoadStatusFlag = elevatedRoadStatusFlag;
    }

    public int getmParallelRoadStatusFlag() {
        return parallelRoadStatusFlag;
    }

    public int getmElevatedRoadStatusFlag() {
        return elevatedRoadStatusFlag;
    }
}
