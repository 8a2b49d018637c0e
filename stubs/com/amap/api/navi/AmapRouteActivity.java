/*
 * Stand-in for the navigation engine's route page (com.amap.api.navi, a host UI not available
 * here): a plain activity. While it is open it hands the engine's events to the navigation page's
 * callback, and it tells the callback when it closes.
 */
package com.amap.api.navi;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;

public class AmapRouteActivity extends Activity implements AMapNaviListener {
    private INaviInfoCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = AmapNaviPage.getInstance().open(this);
        AMapNavi.getInstance(this).addAMapNaviListener(this);
    }

    @Override
    protected void onDestroy() {
        AMapNavi.getInstance(this).removeAMapNaviListener(this);
        if (callback != null) {
            callback.onExitPage(AmapPageType.NAVI.ordinal());
        }
        super.onDestroy();
    }

    @Override
    public void onCalculateRouteSuccess(int[] pathIds) {
        if (callback != null) {
            callback.onCalculateRouteSuccess(pathIds);
        }
    }

    @Override
    public void onUpdateNaviPath() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        if (callback != null) {
            callback.onLocationChange(location);
        }
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo info) {
    }

    @Override
    public void onArrivedWayPoint(int index) {
        if (callback != null) {
            callback.onArrivedWayPoint(index);
        }
    }

    @Override
    public void onArriveDestination() {
        if (callback != null) {
            callback.onArriveDestination(false);
        }
    }
}
