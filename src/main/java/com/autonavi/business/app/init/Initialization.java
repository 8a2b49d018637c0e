package com.autonavi.business.app.init;

import android.support.annotation.NonNull;

import com.autonavi.business.wing.WingApplication;

/**
 * One start-up step that the application runs when it is created.
 */
public abstract class Initialization {

    public abstract void doInitialization(WingApplication application);

    @NonNull
    abstract String getBizName();

    /**
     * Runs the steps in order, logging each one's name.
     */
    public static void runAll(WingApplication application, Initialization... steps) {
        for (Initialization step : steps) {
            android.util.Log.i("Initialization", step.getBizName());
            step.doInitialization(application);
        }
    }
}
