/*
 * Stand-in for the navigation engine's full-screen navigation page (com.amap.api.navi, a host UI
 * not available here): it keeps what it was asked to show and opens the route page, a plain
 * activity (AmapRouteActivity), which exitRouteActivity closes.
 */
package com.amap.api.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    private AmapNaviParams shownParams;
    private INaviInfoCallback callback;
    private WeakReference<Activity> routeActivity = new WeakReference<>(null);

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        shownParams = params;
        this.callback = callback;
        context.startActivity(new Intent(context, AmapRouteActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The route page opened: it reports to the callback given with the page. */
    INaviInfoCallback open(Activity activity) {
        routeActivity = new WeakReference<>(activity);
        return callback;
    }

    public void exitRouteActivity() {
        Activity activity = routeActivity.get();
        if (activity != null) {
            activity.finish();
        }
    }

    /** What the page was last asked to navigate, or null. */
    public AmapNaviParams getShownParams() {
        return shownParams;
    }
}
