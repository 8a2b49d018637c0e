package com.amap.location.engine.util;

import com.amap.location.common.model.FPS;

public class FpsValidator {
    /** A scan can be located when it saw an access point or a serving cell. */
    public static boolean isValid(FPS fps) {
        return fps != null && (fps.wifiStatus.numWiFis() > 0 || !fps.cellStatus.cellStateList.isEmpty());
    }
}
