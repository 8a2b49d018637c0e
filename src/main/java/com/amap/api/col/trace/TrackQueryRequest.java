/*
 * Runs a GET track query. buildParams writes the id, needtraces, yaw time, ts time and order
 * status after the key, signs them and appends ts and scode. parseResult builds a RouteQueryResult
 * whose trackResult is parsed from the data object using the query's track type and session id.
 */
package com.amap.api.col.trace;

import android.content.Context;

import org.json.JSONObject;

public class TrackQueryRequest extends ApiRequest {
  @Override
  protected Object parseResponse(String str) throws ServiceException {
    return parseResult(str);
  }

  protected String buildParams() {
    StringBuilder sb = new StringBuilder();
    sb.append("key=" + AppKeyUtil.getAppKey(context));
    sb.append("&id=" + ((TrackQuery) param).getId());
    sb.append("&needtraces=" + ((TrackQuery) param).getNeedTraces());
    // String concatenation turns a null yaw or ts time into the text "null".
    sb.append("&yawtime=" + ((TrackQuery) param).getYawTime());
    sb.append("&tstime=" + ((TrackQuery) param).getTsTime());
    sb.append("&orderstatus=" + ((TrackQuery) param).getOrderStatus());
    String s = sign(sb.toString());
    String ts = PushUtil.getTimestamp();
    return new StringBuffer().append(sb.toString()).append("&ts=").append(ts)
            .append("&scode=" + PushUtil.getScode(context, ts, s)).toString();
  }

  public TrackQueryRequest(Context context, TrackQuery param) {
    super(context, param);
    this.post = false;
  }

  protected RouteQueryResult parseResult(String rawJson) throws ServiceException {
    try {
      JSONObject json = new JSONObject(rawJson);
      int code = -1;
      String message = "";
      String detail = "";
      if (DebugLog.enabled) {
        DebugLog.log("result:" + rawJson);
      }
      if (json.has("errcode")) {
        // getInt and getString throw when errcode is not an int or errmsg is absent. That sends
        // control to the catch, and the method returns null.
        code = json.getInt("errcode");
        message = json.getString("errmsg");
        if (json.has("errdetail")) {
          detail = json.getString("errdetail");
        }
      }
      RouteQueryResult routeQueryResult = new RouteQueryResult();
      routeQueryResult.code = code;
      routeQueryResult.message = message;
      routeQueryResult.detail = detail;
      // Only code 0 leads to data parsing here. Any other code returns just the reply's code,
      // message and detail.
      if (code == 0) {
        if (!MessageFactory.isEmpty(json.optString("data"))) {
          if (DebugLog.enabled) {
            try {
              DebugLogFile.write(DebugLog.logFile, rawJson, true);
            } catch (Throwable e) {
              e.printStackTrace();
            }
          }
          JSONObject data = json.getJSONObject("data");
          if (data != null) {
            routeQueryResult.trackResult = MessageFactory.parseTrackResult(data, ((TrackQuery) param).getTrackType(), ((TrackQuery) param).getSessionId());
          }
        } else {
          // Code 0 with empty data becomes code 2001 with its looked-up message, so a returned
          // code 0 has always gone through parseTrackResult.
          routeQueryResult.code = 2001;
          routeQueryResult.message = unnamed.ResultMessages.getMessage(2001);
        }
      }
      return routeQueryResult;
    } catch (Throwable e) {
      // Any exception is reported and null is returned, so callers must handle null.
      ErrorReporter.report(e, getClass().getSimpleName(), "paseJSON");
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public String getURL() {
    return "https://tsapi.amap.com/v1/traffic/track/query?" + buildParams();
  }
}
