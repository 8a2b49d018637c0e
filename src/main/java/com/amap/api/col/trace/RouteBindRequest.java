/*
 * Builds and parses the route-bind call. getURL adds a signed query that holds only the app key,
 * ts and scode. getEntityBytes encodes the order id, route id and status as a form body.
 * parseResult turns the JSON reply into a RouteBindResult that carries only code, message and
 * detail. The constructor sets post to true so the body is sent.
 */
package com.amap.api.col.trace;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RouteBindRequest extends ApiRequest {
  @Override
  protected Object parseResponse(String str) throws ServiceException {
    return parseResult(str);
  }

  /**
   * Only "key=<appkey>" is signed. The timestamp is taken after signing, and both the timestamp
   * and the signature feed getScode, so the result reads key, ts, scode in that order.
   */
  protected String buildParams() {
    StringBuilder sb = new StringBuilder();
    sb.append("key=").append(AppKeyUtil.getAppKey(context));
    String s = sign(sb.toString());
    String ts = PushUtil.getTimestamp();
    return new StringBuffer().append(sb.toString()).append("&ts=").append(ts)
        .append("&scode=" + PushUtil.getScode(context, ts, s)).toString();
  }

  @Override
  public Map<String, String> getRequestHead() {
    Map<String, String> head = new HashMap<String, String>();
    head.put("Content-Type", "application/x-www-form-urlencoded");
    head.put("Accept-Encoding", "gzip");
    head.put("User-Agent", PushConstants.USER_AGENT);
    head.put("X-INFO", PushUtil.getXInfo(context));
    head.put("platinfo", String.format(Locale.US, "platform=Android&sdkversion=%s&product=%s", "3.3.0", "sctx"));
    head.put("logversion", "2.1");
    return head;
  }

  @Override
  public byte[] getEntityBytes() {
    StringBuilder sb = new StringBuilder();
    // StringBuilder.append writes a null id as the text "null", so unset ids reach the body that
    // way.
    sb.append("orderID=").append(((RouteBind) param).getOrderId());
    sb.append("&routeID=").append(((RouteBind) param).getRouteId());
    sb.append("&orderStatus=").append(String.valueOf(((RouteBind) param).getOrderStatus()));
    byte[] entity = null;
    try {
      entity = sb.toString().getBytes("utf-8");
    } catch (Throwable e) {
      // If encoding fails, the trace is printed and the method returns null as the body.
      e.printStackTrace();
    }
    return entity;
  }

  public RouteBindRequest(Context context, RouteBind param) {
    super(context, param);
    this.post = true;
  }

  protected RouteBindResult parseResult(String rawJson) throws ServiceException {
    RouteBindResult result = new RouteBindResult();
    try {
      JSONObject json = new JSONObject(rawJson);
      // A reply without an errcode key keeps code -1 with empty message and detail. If the JSON is
      // malformed, the error is reported and the result comes back without any of these fields set
      // here.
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
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass().getSimpleName(), "paseJSON");
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public String getURL() {
    return "https://tsapi.amap.com/v1/route/bind?" + buildParams();
  }
}
