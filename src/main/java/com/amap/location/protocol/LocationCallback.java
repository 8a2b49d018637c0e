package com.amap.location.protocol;

import com.amap.location.protocol.response.LocationResponse;

import unnamed.RequestError;

/**
 * Hears how a location request ended; called on the client's background thread.
 */
public interface LocationCallback {
    void onSuccess(LocationResponse response);

    void onFailure(LocationRequest request, RequestError error);
}
