package com.autonavi.common.tool;

import android.app.Activity;

import com.autonavi.amap.app.AMapAppGlobal;

public class Utils {
    /** Sends the task of the activity on top to the back, if there is one. */
    public static void moveCurrentActivityToBack() {
        Activity activity = AMapAppGlobal.getTopActivity();
        if (activity != null) {
            activity.moveTaskToBack(true);
        }
    }
}
