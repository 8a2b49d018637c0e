package com.amap.api.col.trace;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.UserInfo;

/**
 * A rider of the driver's carpool order.
 */
public class CarpoolUserInfo extends UserInfo {

    public CarpoolUserInfo(String userId, LatLng startPoint, LatLng endPoint) {
        super(userId, startPoint, endPoint);
    }
}
