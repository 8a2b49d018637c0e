/*
 * Requests restore data for a route. buildParams takes the route id, SDK version and encoder
 * version from a PushTaskConfig, signs them together with the key, and adds ts and scode.
 * parseResult turns a code-10000 reply with non-empty data into a RouteRestoreResult that holds
 * RouteRestoreData.
 */
package com.amap.api.col.trace;

import android.content.Context;

import org.json.JSONObject;

public class RouteRestoreRequest extends ApiRequest {
  @Override
  protected Object parseResponse(String str) throws ServiceException {
    return parseResult(str);
  }

  protected String buildParams() {
    StringBuilder sb = new StringBuilder();
    sb.append("key=").append(AppKeyUtil.getAppKey(context));
    // param is cast to PushTaskConfig here, so it must be that type, as the constructor requires.
    // All three values are sent unconditionally, and null ones are sent as "null".
    sb.append("&routeID=").append(((PushTaskConfig) param).getRouteId());
    sb.append("&sdkVersion=").append(((PushTaskConfig) param).getSdkVersion());
    sb.append("&encoderVersion=").append(((PushTaskConfig) param).getEncoderVersion());
    String s = sign(sb.toString());
    String ts = PushUtil.getTimestamp();
    return new StringBuffer().append(sb.toString()).append("&ts=").append(ts)
        .append("&scode=" + PushUtil.getScode(context, ts, s)).toString();
  }

  public RouteRestoreRequest(Context context, PushTaskConfig param) {
    // post is left as the base class sets it.
    super(context, param);
  }

  protected RouteRestoreResult parseResult(String rawJson) throws ServiceException {
    RouteRestoreResult result = new RouteRestoreResult();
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
      // data is assigned only when the "data" value is a JSON object. Any other value leaves data
      // unset even for code 10000.
      if (data != null) {
        RouteRestoreData routeRestoreData = MessageFactory.parseRestoreData(data);
        result.data = routeRestoreData;
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass().getSimpleName(), "paseJSON");
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public String getURL() {
    return "https://tsapi.amap.com/v1/route/restore/bin?" + buildParams();
  }
}
