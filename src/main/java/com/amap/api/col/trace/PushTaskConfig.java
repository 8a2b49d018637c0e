package com.amap.api.col.trace;

import android.content.Context;

public class PushTaskConfig extends BaseParam {

    private String token;
    private String userId;
    private String orderId;

    /**
     * Builds a RouteRestoreRequest that reads its values from this config.
     */
    @Override
    public ApiRequest createRequest(Context context) {
        return new RouteRestoreRequest(context, this);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * getRequestCode and getResponseCode return fixed values that do not depend on the token, user or order.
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
