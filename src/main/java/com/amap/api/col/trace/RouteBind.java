/*
 * Parameter object for binding a route id to an order. The setters fill the order id, route id and
 * status, and createRequest wraps this object in a RouteBindRequest, which reads the three values
 * back when it writes the POST body.
 */
package com.amap.api.col.trace;

import android.content.Context;

/**
 * 路线id绑定
 * @cn_title 路线id绑定
 */
public class RouteBind extends BaseParam {
  private String orderId;
  private String routeId;
  /**
   * When never set, orderStatus stays 0 and is sent as that number.
   */
  private int orderStatus;

  @Override
  public int getRequestCode() {
    return 10011;
  }

  @Override
  public ApiRequest createRequest(Context context) {
    return new RouteBindRequest(context, this);
  }

  @Override
  public int getResponseCode() {
    return 20014;
  }

  public String getOrderId() {
    return orderId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public String getRouteId() {
    return routeId;
  }

  public void setRouteId(String routeId) {
    this.routeId = routeId;
  }

  public int getOrderStatus() {
    return orderStatus;
  }

  /**
   * 轨迹状态
   * @param orderStatus 轨迹状态
   */
  public void setOrderStatus(int orderStatus) {
    this.orderStatus = orderStatus;
  }
}
