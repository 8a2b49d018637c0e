/*
 * Sends a GET route calculation. buildParams collects the key, the optional points, ids and order
 * id, signs them and appends ts and scode. parseResult copies errcode, errmsg and errdetail into a
 * RouteCalcResult, and only for code 10000 with non-empty data does it parse the data object into
 * a RouteLinkList through MessageFactory.
 */
package com.amap.api.col.trace;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class RouteCalcRequest extends ApiRequest {
  @Override
  protected Object parseResponse(String str) throws ServiceException {
    return parseResult(str);
  }

  protected String buildParams() {
    StringBuilder sb = new StringBuilder();
    sb.append("key=").append(AppKeyUtil.getAppKey(context));
    if (((RouteCalc) param).getStartPoint() != null) {
      // Coordinates are written longitude first. For example, a start at latitude 39.9 and
      // longitude 116.4 becomes "&start=116.4,39.9".
      sb.append("&start=").append(((RouteCalc) param).getStartPoint().longitude).append(",").append(((RouteCalc) param).getStartPoint().latitude);
    }
    if (!TextUtils.isEmpty(((RouteCalc) param).getStartId())) {
      sb.append("&startID=").append(((RouteCalc) param).getStartId());
    }
    if (!TextUtils.isEmpty(((RouteCalc) param).getOrderId())) {
      sb.append("&orderID=").append(((RouteCalc) param).getOrderId());
    }
    if (((RouteCalc) param).getEndPoint() != null) {
      sb.append("&end=").append(((RouteCalc) param).getEndPoint().longitude).append(",").append(((RouteCalc) param).getEndPoint().latitude);
    }
    if (!TextUtils.isEmpty(((RouteCalc) param).getEndId())) {
      sb.append("&endID=").append(((RouteCalc) param).getEndId());
    }
    // The signature covers every parameter appended above, so a new parameter must be added before
    // this line to be signed.
    String s = sign(sb.toString());
    String ts = PushUtil.getTimestamp();
    return new StringBuffer().append(sb.toString()).append("&ts=").append(ts)
        .append("&scode=" + PushUtil.getScode(context, ts, s)).toString();
  }

  public RouteCalcRequest(Context context, RouteCalc param) {
    super(context, param);
    this.post = false;
  }

  protected RouteCalcResult parseResult(String rawJson) throws ServiceException {
    RouteCalcResult result = new RouteCalcResult();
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
      // Any code other than 10000, or data that MessageFactory.isEmpty judges empty, returns the
      // result with only code, message and detail filled.
      if (code != 10000 || MessageFactory.isEmpty(json.optString("data"))) {
        return result;
      }
      if (DebugLog.enabled) {
        try {
          // With debug logging on, the raw reply is written to the debug log file. A write failure
          // is printed and parsing goes on.
          DebugLogFile.write(DebugLog.logFile, rawJson, true);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
      JSONObject data = json.optJSONObject("data");
      if (data != null) {
        RouteLinkList routeLinkList = MessageFactory.parseLinkList(data);
        result.data = routeLinkList;
      }
    } catch (Throwable e) {
      // Any exception, including malformed JSON, is reported, and the partly filled result is
      // returned instead of being thrown.
      ErrorReporter.report(e, getClass().getSimpleName(), "paseJSON");
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public String getURL() {
    return "https://tsapi.amap.com/v1/route/calc?" + buildParams();
  }
}
