/*
 * Registers itself with the navigation engine when it is constructed, and forwards the engine
 * callbacks it overrides, one to one, to the given NaviEventListener. release must be called to
 * unregister. Until then the engine keeps a reference to this relay, and through it to the
 * listener.
 */
package com.amap.api.col.trace;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;

/**
 * Listens to the navigation engine and hands its events on to the driver's route manager.
 */
public class NaviEventRelay implements AMapNaviListener {
    private final AMapNavi navi;
    private final NaviEventListener listener;

    public NaviEventRelay(AMapNavi navi, NaviEventListener listener) {
        this.navi = navi;
        this.listener = listener;
        // Registering in the constructor makes the relay live as soon as it exists; a relay that
        // is never released keeps receiving events.
        navi.addAMapNaviListener(this);
    }

    /** Stops handing the engine's events on. */
    public void release() {
        navi.removeAMapNaviListener(this);
    }

    @Override
    public void onCalculateRouteSuccess(int[] pathIds) {
        listener.onCalculateRouteSuccess(pathIds);
    }

    @Override
    public void onUpdateNaviPath() {
        listener.onUpdateNaviPath();
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        listener.onLocationChange(location);
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo info) {
        listener.onNaviInfoUpdate(info);
    }

    @Override
    public void onArrivedWayPoint(int index) {
        listener.onArrivedWayPoint(index);
    }

    @Override
    public void onArriveDestination() {
        listener.onArriveDestination();
    }
}
