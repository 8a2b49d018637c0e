/*
 * Parameters for a route calculation between two points. The constructor fixes the start and end
 * coordinates, and setOrderId adds an optional order id. createRequest hands this object to
 * RouteCalcRequest, which turns each non-null or non-empty value into a query parameter.
 */
package com.amap.api.col.trace;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/**
 * 路径规划查询
 * @cn_title 路径规划查询
 */
public class RouteCalc extends BaseParam {
  private LatLng startPoint;
  private String startId;
  private LatLng endPoint;
  private String endId;
  private String orderId;

  /**
   * 构造路径规划查询参数。
   * @param startPoint 起点。
   * @param endPoint 终点。
   */
  public RouteCalc(LatLng startPoint, LatLng endPoint) {
    // Either point may be null, and RouteCalcRequest then leaves out the matching start or end
    // parameter.
    this.startPoint = startPoint;
    this.endPoint = endPoint;
  }

  public LatLng getStartPoint() {
    return startPoint;
  }

  public String getStartId() {
    return startId;
  }

  public LatLng getEndPoint() {
    return endPoint;
  }

  public String getEndId() {
    return endId;
  }

  public String getOrderId() {
    return orderId;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  @Override
  public int getRequestCode() {
    return 10008;
  }

  @Override
  public ApiRequest createRequest(Context context) {
    return new RouteCalcRequest(context, this);
  }

  @Override
  public int getResponseCode() {
    return 20011;
  }
}
