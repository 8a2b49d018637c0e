/*
 * Parameter object for restoring a route. It holds a route id and two version strings, and
 * createRequest wraps it in a RouteRestoreRequest.
 */
package com.amap.api.col.trace;

import android.content.Context;

public class PushTaskConfig extends BaseParam {

    private String routeId;
    private String sdkVersion;
    private String encoderVersion;

    @Override
    public ApiRequest createRequest(Context context) {
        // Each call creates a new request holding this same config object.
        return new RouteRestoreRequest(context, this);
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getEncoderVersion() {
        return encoderVersion;
    }

    public void setEncoderVersion(String encoderVersion) {
        this.encoderVersion = encoderVersion;
    }

    /**
     * getRequestCode and getResponseCode return fixed values that do not depend on the route id or versions.
     */
    @Override
    public int getRequestCode() {
        return 10010;
    }

    @Override
    public int getResponseCode() {
        return 20013;
    }
}
