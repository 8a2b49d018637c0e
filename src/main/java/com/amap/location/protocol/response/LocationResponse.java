/*
 * Pairs a location request with the location result it produced; both are set once by the
 * constructor and can then only be read.
 */
package com.amap.location.protocol.response;

import com.amap.location.common.model.AmapLoc;
import com.amap.location.protocol.LocationRequest;

public class LocationResponse {
    private final LocationRequest request;
    private final AmapLoc result;

    public LocationResponse(LocationRequest request, AmapLoc result) {
        this.request = request;
        this.result = result;
    }

    public LocationRequest getRequest() {
        return request;
    }

    public AmapLoc getResult() {
        return result;
    }
}
