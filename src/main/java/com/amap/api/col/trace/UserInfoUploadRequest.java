/*
 * Uploads one user position record as an encrypted JSON body to the user-info upload endpoint.
 * getURL carries a signed query with cipher fixed at 1, and getRequestHead supplies the headers.
 * getEntityBytes builds the body from UserInfoUploadParam. parseResponse reduces the reply to a
 * code, message and detail.
 */
package com.amap.api.col.trace;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoUploadRequest extends ApiRequest {
  public UserInfoUploadRequest(Context context, UserInfoUploadParam param) {
    super(context, param);
    this.cipherEnabled = true;
  }

  /**
   * The signature covers the app key and cipher=1. ts and scode are appended after signing, with
   * scode derived from that signature and the timestamp, so the URL changes on every call.
   */
  protected String buildSignedQuery() {
    StringBuilder sb = new StringBuilder();
    sb.append("key=");
    sb.append(AppKeyUtil.getAppKey(context));
    sb.append("&cipher=1");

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

  @Override
  public Map<String, String> getRequestHead() {
    Map<String, String> headers = new HashMap<String, String>();
    // The content type is octet-stream because the body is encrypted bytes, not JSON text.
    headers.put("Content-Type", "application/octet-stream");
    headers.put("Accept-Encoding", "gzip");
    headers.put("User-Agent", PushConstants.USER_AGENT);
    headers.put("X-INFO", PushUtil.getXInfo(context));
    headers.put(
        "platinfo",
        String.format(
            Locale.US,
            "platform=Android&sdkversion=%s&product=%s",
            "3.3.0",
            "sctx"));
    headers.put("logversion", "2.1");
    return headers;
  }

  @Override
  public byte[] getEntityBytes() {
    // Every value is written as a quoted string, including accuracy after
    // MessageFactory.encodeAccuracy. The JSON is built by hand, so values are inserted as they
    // are.
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    sb.append("\"id\":\"").append(((UserInfoUploadParam) param).getUserId()).append("\",");
    sb.append("\"location\":\"")
        .append(MessageFactory.encodeLocation(((UserInfoUploadParam) param).getLocation()))
        .append("\",");
    sb.append("\"time\":\"").append(((UserInfoUploadParam) param).getTime()).append("\",");
    sb.append("\"accuracy\":\"")
        .append(MessageFactory.encodeAccuracy(((UserInfoUploadParam) param).getAccuracy()))
        .append("\"");
    sb.append("}");

    String json = sb.toString();
    try {
      if (DebugLog.enabled) DebugLog.log("upload: userInfo: " + json);
      // Encrypts the UTF-8 bytes. If that encoding fails, the error is reported and the platform
      // default charset is used.
      return MessageFactory.encrypt(json.getBytes("utf-8"));
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass().getSimpleName(), "getEntityBytes");
      return MessageFactory.encrypt(json.getBytes());
    }
  }

  /**
   * Always returns the result object. A reply that cannot be parsed is reported and comes back
   * without the code, message or detail set here. Without errcode the code is -1.
   */
  protected UserInfoUploadResponse parseJson(String json) throws ServiceException {
    UserInfoUploadResponse result = new UserInfoUploadResponse();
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
    return "https://tsapi.amap.com/v1/traffic/track/userinfo/upload?" + buildSignedQuery();
  }
}
