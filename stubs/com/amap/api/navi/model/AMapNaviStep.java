/*
 * Stand-in for the navigation engine's AMapNaviStep (com.amap.api.navi, not available here): one
 * leg of a path, its length in metres and time in seconds.
 */
package com.amap.api.navi.model;

public class AMapNaviStep {
    private final int length;
    private final int time;

    public AMapNaviStep(int length, int time) {
        this.length = length;
        this.time = time;
    }

    public int getLength() {
        return length;
    }

    public int getTime() {
        return time;
    }
}
