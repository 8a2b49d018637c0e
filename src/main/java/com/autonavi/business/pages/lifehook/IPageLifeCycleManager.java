/*
 * Declares the listener that GlobalLifeCycleManager calls with a page's class and instance name
 * when that page starts or stops.
 */
package com.autonavi.business.pages.lifehook;

import android.support.annotation.NonNull;

public interface IPageLifeCycleManager {

    interface IStartAndStopListener {
        void onPageLifeStarted(@NonNull Class<?> pageClass, @NonNull String instanceName);

        void onPageLifeStopped(@NonNull Class<?> pageClass, @NonNull String instanceName);
    }
}
