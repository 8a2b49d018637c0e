/*
 * Stand-in for the navigation engine's full-screen navigation page (com.amap.api.navi, a host UI
 * not available here): it keeps what it was asked to show.
 */
package com.amap.api.navi;

import android.content.Context;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    private AmapNaviParams shownParams;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        shownParams = params;
    }

    /** What the page was last asked to navigate, or null. */
    public AmapNaviParams getShownParams() {
        return shownParams;
    }
}
