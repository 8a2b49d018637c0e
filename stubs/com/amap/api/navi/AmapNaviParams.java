/*
 * Stand-in for the navigation page's parameters (com.amap.api.navi, not available here).
 */
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

/**
 * Unlike the SDK's class, this drops the start, vehicle type, page type and every boolean setting,
 * so none reaches the page.
 */
public class AmapNaviParams {
    private final List<Poi> wayPoints;
    private final Poi end;
    private int routeStrategy;

    public AmapNaviParams(Poi start, List<Poi> wayPoints, Poi end, AmapNaviType naviType, AmapPageType pageType) {
        this.wayPoints = wayPoints;
        this.end = end;
    }

    public List<Poi> getWayPoints() {
        return wayPoints;
    }

    public Poi getEnd() {
        return end;
    }

    public int getRouteStrategy() {
        return routeStrategy;
    }

    public void setRouteStrategy(int routeStrategy) {
        this.routeStrategy = routeStrategy;
    }

    public void setNeedCalculateRouteWhenPresent(boolean value) {
    }

    public void setTrafficEnabled(boolean value) {
    }

    public void setUseInnerVoice(boolean value) {
    }

    public void setShowRouteStrategyPreferenceView(boolean value) {
    }

    public void setShowExitNaviDialog(boolean value) {
    }

    public void setMultipleRouteNaviMode(boolean value) {
    }

    public void setNeedDestroyDriveManagerInstanceWhenNaviExit(boolean value) {
    }
}
