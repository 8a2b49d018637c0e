/*
 * Parameters for looking up route ids by order id. createRequest passes this object to
 * RouteIdQueryRequest, which sends the order id as the orderID query parameter.
 */
package com.amap.api.col.trace;

import android.content.Context;

public class RouteIdQuery extends BaseParam {
  private String orderId;

  @Override
  public int getRequestCode() {
    return 10009;
  }

  @Override
  public ApiRequest createRequest(Context context) {
    return new RouteIdQueryRequest(context, this);
  }

  @Override
  public int getResponseCode() {
    return 20012;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public String getOrderId() {
    return orderId;
  }
}
