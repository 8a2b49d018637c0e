package com.autonavi.business.wing;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * The framework's application: it makes itself reachable through AMapAppGlobal before any start-up
 * step runs, and keeps the activity on top there (the one created or resumed last).
 */
public class WingApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AMapAppGlobal.setApplication(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                AMapAppGlobal.setActivity(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AMapAppGlobal.setActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
