package com.autonavi.amap.app;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

/**
 * The application object and the activity on top, for code that has no context at hand.
 */
public class AMapAppGlobal {
    private static Application sApplication;
    private static WeakReference<Activity> sTopActivity = new WeakReference<>(null);

    public static Application getApplication() {
        return sApplication;
    }

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Activity getTopActivity() {
        return sTopActivity.get();
    }

    public static void setActivity(Activity activity) {
        sTopActivity = new WeakReference<>(activity);
    }
}
