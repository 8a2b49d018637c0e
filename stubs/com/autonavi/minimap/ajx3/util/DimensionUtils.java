/*
 * Stand-in for the JS page runtime's unit conversion (a JS engine host, not rebuilt here): the JS
 * page's standard unit is one density-independent pixel of the device.
 */
package com.autonavi.minimap.ajx3.util;

import com.autonavi.amap.app.AMapAppGlobal;

public class DimensionUtils {

    public static float standardUnitToPixelPrecise(float value) {
        return value * AMapAppGlobal.getApplication().getResources().getDisplayMetrics().density;
    }
}
