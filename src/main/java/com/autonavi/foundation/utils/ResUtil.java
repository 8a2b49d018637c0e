package com.autonavi.foundation.utils;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * The application's resources, for code that has no context at hand.
 */
public class ResUtil {

    public static String getString(int resId) {
        return AMapAppGlobal.getApplication().getString(resId);
    }
}
