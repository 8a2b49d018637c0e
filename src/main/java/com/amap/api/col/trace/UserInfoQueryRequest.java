/*
 * Fetches a user's stored info by id through a signed query URL and parses the reply into a
 * UserInfoQueryResponse carrying UserInfoData.
 */
package com.amap.api.col.trace;

import android.content.Context;

import org.json.JSONObject;

public class UserInfoQueryRequest extends ApiRequest {
  public UserInfoQueryRequest(Context context, UserInfoQueryParam param) {
    super(context, param);
  }

  /**
   * Signs key and id only. It then appends ts and an scode computed from that signature and a
   * fresh timestamp.
   */
  protected String buildSignedQuery() {
    StringBuilder sb = new StringBuilder();
    sb.append("key=");
    sb.append(AppKeyUtil.getAppKey(context));
    sb.append("&id=");
    sb.append(((UserInfoQueryParam) param).getUserId());

    String baseParams = sb.toString();
    String signature = sign(baseParams);

    String ts = PushUtil.getTimestamp();
    StringBuffer buffer = new StringBuffer();
    buffer.append(sb.toString());
    buffer.append("&ts=").append(ts);
    String scode = "&scode=" + PushUtil.getScode(context, ts, signature);
    buffer.append(scode);

    return buffer.toString();
  }

  /**
   * Always returns the result object, never null. When the reply cannot be parsed, the error is
   * reported and the object comes back without the fields set here.
   */
  protected UserInfoQueryResponse parseJson(String json) throws ServiceException {
    UserInfoQueryResponse result = new UserInfoQueryResponse();
    try {

      JSONObject jo = new JSONObject(json);
      int code = -1;
      String message = "";
      String detail = "";
      if (DebugLog.enabled) DebugLog.log("result:" + json);
      if (jo.has("errcode")) {
        code = jo.optInt("errcode");
        message = jo.optString("errmsg");
        if (jo.has("errdetail")) detail = jo.optString("errdetail");
      }

      result.code = code;
      result.message = message;
      result.detail = detail;
      // data is parsed only when errcode is 10000 and the data field's text is not empty according
      // to MessageFactory.isEmpty. A data value that is not an object leaves result.data unset.
      if (code == 10000 && !MessageFactory.isEmpty(jo.optString("data"))) {
        // With debug logging on, the raw reply is also written to the debug log file. A write
        // failure is printed and does not stop parsing.
        if (DebugLog.enabled) {
          try {
            DebugLogFile.write(DebugLog.logFile, json, true);
          } catch (Throwable e) {
            e.printStackTrace();
          }
        }
        JSONObject data = jo.optJSONObject("data");
        if (data != null) {
          UserInfoData userData = MessageFactory.parseUserInfo(data);
          result.data = userData;
        }
      }

    } catch (Throwable e) {
      ErrorReporter.report(e, getClass().getSimpleName(), "paseJSON");
      e.printStackTrace();
    }

    return result;
  }

  @Override
  protected Object parseResponse(String input) throws ServiceException {
    return parseJson(input);
  }

  @Override
  public String getURL() {
    return "https://tsapi.amap.com/v1/traffic/track/userinfo/query?" + buildSignedQuery();
  }
}
