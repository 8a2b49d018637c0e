/*
 * Wraps one VehicleUploadRequest so VehicleUploadTask can take it as its parameter.
 */
package com.amap.api.col.trace;

public class VehicleUploadParam {
    private final VehicleUploadRequest request;

    public VehicleUploadParam(VehicleUploadRequest request) {
        this.request = request;
    }

    public VehicleUploadRequest getRequest() {
        return request;
    }
}
