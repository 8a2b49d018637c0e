/*
 * Looks up the route id bound to an order. buildParams signs the key and order id and adds ts and
 * scode. parseResult copies the error fields into a RouteIdQueryResult, and for code 10000 with
 * non-empty data it fills the result's data with a RouteIdInfo parsed by MessageFactory.
 */
package com.amap.api.col.trace;

import android.content.Context;

import org.json.JSONObject;

public class RouteIdQueryRequest extends ApiRequest {
  @Override
  protected Object parseResponse(String str) throws ServiceException {
    return parseResult(str);
  }

  protected String buildParams() {
    StringBuilder sb = new StringBuilder();
    sb.append("key=").append(AppKeyUtil.getAppKey(context));
    // orderID is always included, and a null order id is sent as the text "null".
    sb.append("&orderID=").append(((RouteIdQuery) param).getOrderId());
    String s = sign(sb.toString());
    String ts = PushUtil.getTimestamp();
    return new StringBuffer().append(sb.toString()).append("&ts=").append(ts)
        .append("&scode=" + PushUtil.getScode(context, ts, s)).toString();
  }

  public RouteIdQueryRequest(Context context, RouteIdQuery param) {
    // post is not set here, so the request method is whatever ApiRequest's default gives.
    super(context, param);
  }

  protected RouteIdQueryResult parseResult(String rawJson) throws ServiceException {
    RouteIdQueryResult result = new RouteIdQueryResult();
    try {
      JSONObject json = new JSONObject(rawJson);
      int code = -1;
      String message = "";
      String detail = "";
      if (DebugLog.enabled) {
        DebugLog.log("result:" + rawJson);
      }
      if (json.has("errcode")) {
        code = json.optInt("errcode");
        message = json.optString("errmsg");
        if (json.has("errdetail")) {
          detail = json.optString("errdetail");
        }
      }
      result.code = code;
      result.message = message;
      result.detail = detail;
      // Codes other than 10000 return early, so data is only filled for code 10000, and callers
      // need to check code before reading data.
      if (code != 10000 || MessageFactory.isEmpty(json.optString("data"))) {
        return result;
      }
      if (DebugLog.enabled) {
        try {
          DebugLogFile.write(DebugLog.logFile, rawJson, true);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
      JSONObject data = json.optJSONObject("data");
      if (data != null) {
        RouteIdInfo routeIds = MessageFactory.parseRouteIdInfo(data);
        result.data = routeIds;
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass().getSimpleName(), "paseJSON");
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public String getURL() {
    return "https://tsapi.amap.com/v1/route/query/rid?" + buildParams();
  }
}
