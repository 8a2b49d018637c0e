package com.autonavi.business.wing;

import android.app.Application;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * The framework's application: it makes itself reachable through AMapAppGlobal before any start-up
 * step runs.
 */
public class WingApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AMapAppGlobal.setApplication(this);
    }
}
