/*
 * Uploads an order's current route, position and trip figures, taken from a RouteHolder, to the
 * track upload endpoint. getParams supplies key, cipher, ts and scode as request parameters, and
 * getRequestHead supplies the headers. getEntityBytes supplies a hand-built JSON body that is
 * encrypted before sending. parseResponse reduces the reply to a code, message and detail. Each
 * method reads the order through getRoute() at every access, so the route should not change while
 * a request is being built.
 */
package com.amap.api.col.trace;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXRelayOrderInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class TrackUploadRequest extends ApiRequest {
  public TrackUploadRequest(Context context, RouteHolder param) {
    super(context, param);
    this.cipherEnabled = true;
  }

  /**
   * The text that gets signed: the app key and the route's cipher value, in that order.
   */
  protected String buildBaseParams() {
    return
        "key="
            + AppKeyUtil.getAppKey(context)
            + "&cipher="
            + ((RouteHolder) param).getRoute().cipher;
  }

  @Override
  public Map<String, String> getRequestHead() {
    Map<String, String> headers = new HashMap<String, String>();
    // The body is raw octets because getEntityBytes returns encrypted bytes, not JSON text.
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

  /**
   * Params go in a map, not the URL. scode binds the signature of buildBaseParams to this call's
   * timestamp, so ts and scode must come from the same call.
   */
  @Override
  public Map<String, String> getParams() {
    Map<String, String> parammap = new HashMap<String, String>();
    parammap.put("key", AppKeyUtil.getAppKey(context));
    parammap.put("cipher", ((RouteHolder) param).getRoute().cipher);
    String baseParams = buildBaseParams();
    String signature = sign(baseParams);
    StringBuffer buffer = new StringBuffer();
    buffer.append(baseParams);
    String ts = PushUtil.getTimestamp();
    parammap.put("ts", ts);
    parammap.put("scode", PushUtil.getScode(context, ts, signature));
    return parammap;
  }

  @Override
  public byte[] getEntityBytes() {
    // trafficStatus and dataVersion fall back to empty when they are null, empty or the literal
    // text "null". An empty trafficStatus drops its key, while dataversion is always sent,
    // possibly as "".
    String trafficStatus = "";
    if (((RouteHolder) param).getRoute().trafficStatus != null
        && ((RouteHolder) param).getRoute().trafficStatus.length() > 0
        && !"null".equals(((RouteHolder) param).getRoute().trafficStatus))
      trafficStatus = ((RouteHolder) param).getRoute().trafficStatus;

    String dataVersion = "";
    if (((RouteHolder) param).getRoute().dataVersion != null
        && ((RouteHolder) param).getRoute().dataVersion.length() > 0
        && !"null".equals(((RouteHolder) param).getRoute().dataVersion))
      dataVersion = ((RouteHolder) param).getRoute().dataVersion;

    List<LatLng> points = ((RouteHolder) param).getRoute().points;
    boolean hasPoints = (points != null && points.size() > 0);

    LatLng position = ((RouteHolder) param).getRoute().position;
    // Without an explicit position, the first route point stands in. For example, points [a, b]
    // with a null position send a. With neither, encodeLocation receives null.
    if (position == null && hasPoints) position = ((RouteHolder) param).getRoute().points.get(0);

    StringBuilder sb = new StringBuilder();
    sb.append("{\"id\":\"").append(((RouteHolder) param).getRoute().orderId).append("\"");

    // pathId, tollCost and trafficLightCount are sent only with a non-empty point list, and all of
    // them as quoted strings.
    if (hasPoints) {
      sb.append(",\"points\":\"");
      sb.append(MessageFactory.encodePoints(points));
      sb.append("\"");

      sb.append(",\"pathId\":\"").append(((RouteHolder) param).getRoute().pathId).append("\"");

      sb.append(",\"tollCost\":\"").append(((RouteHolder) param).getRoute().tollCost).append("\"");

      sb.append(",\"trafficLightCount\":\"")
          .append(((RouteHolder) param).getRoute().trafficLightCount)
          .append("\"");
    }

    List<NaviPathDetail> naviPaths = ((RouteHolder) param).getRoute().naviPaths;
    // navipaths is written whenever the list is non-null, even when it is empty.
    if (naviPaths != null) {
      sb.append(",\"navipaths\":\"");
      sb.append(MessageFactory.encodeNaviPaths(naviPaths));
      sb.append("\"");
    }
    if (!TextUtils.isEmpty(trafficStatus)) {
      sb.append(",\"trafficstatus\":\"");
      sb.append(trafficStatus);
      sb.append("\"");
    }
    sb.append(",\"orderstatus\":").append(((RouteHolder) param).getRoute().orderStatus);
    sb.append(",\"position\":\"")
        .append(MessageFactory.encodeLocation(position))
        .append("\"");
    // links is always the fixed text 1-1.
    sb.append(",\"links\":\"1-1\"");

    if (!TextUtils.isEmpty(((RouteHolder) param).getRoute().userInfos))
      sb.append(",\"userinfos\":\"").append(((RouteHolder) param).getRoute().userInfos).append("\"");

    sb.append(",\"direction\":").append(((RouteHolder) param).getRoute().direction);
    int mileage = ((RouteHolder) param).getRoute().mileage;
    // A negative mileage, distance or duration leaves its key out of the body, so -1 means not
    // reported. A value of 0 is still sent.
    if (mileage >= 0) sb.append(",\"mileage\":").append(mileage);
    int distance = ((RouteHolder) param).getRoute().distance;
    if (distance >= 0) sb.append(",\"distance\":").append(distance);
    int duration = (((RouteHolder) param).getRoute().duration);
    if (duration >= 0) sb.append(",\"duration\":").append(duration);
    String time = MessageFactory.currentTime();
    sb.append(",\"dataversion\":\"").append(dataVersion).append("\"");
    sb.append(",\"timestamp\":\"").append(time).append("\"");
    SCTXRelayOrderInfo relayOrder = ((RouteHolder) param).getRoute().relayOrder;
    // relayData is a nested object holding the relay order id, this order's isFirst flag and the
    // relay position. It is left out entirely when relayOrder is null.
    if (relayOrder != null) {
      sb.append(",\"relayData\":{");
      sb.append("\"relayOrderId\":\"").append(relayOrder.orderId).append("\",");
      sb.append("\"isFirst\":\"").append(((RouteHolder) param).getRoute().isFirst).append("\",");
      sb.append("\"relayPosition\":\"")
          .append(MessageFactory.encodeLocation(relayOrder.position))
          .append("\"}");
    }
    sb.append("}");
    String json = sb.toString();
    // The body is encrypted as UTF-8. If that encoding throws, the error is reported and the
    // platform default charset is used instead.
    try {
      if (DebugLog.enabled) DebugLog.log("upload: yawTime: " + time + " " + json);
      return MessageFactory.encrypt(json.getBytes("utf-8"));
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass().getSimpleName(), "getEntityBytes");
      return MessageFactory.encrypt(json.getBytes());
    }
  }

  /**
   * Uses optInt and optString, so missing fields give 0 or empty text rather than an exception.
   * Without errcode the code stays -1. Only unparsable JSON returns null.
   */
  protected RouteTrackUploadResult parseJson(String json) throws ServiceException {
    try {
      JSONObject jo = new JSONObject(json);
      int code = -1;
      String message = "";
      String detail = "";
      if (jo.has("errcode")) {
        code = jo.optInt("errcode");
        message = jo.optString("errmsg");
        detail = jo.optString("errdetail");
      }

      RouteTrackUploadResult result = new RouteTrackUploadResult();
      result.code = code;
      result.message = message;
      result.detail = detail;

      return result;
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass().getSimpleName(), "paseJSON");
      e.printStackTrace();
      return null;
    }
  }

  @Override
  protected Object parseResponse(String input) throws ServiceException {
    return parseJson(input);
  }

  @Override
  public String getURL() {
    return "https://tsapi.amap.com/v1/traffic/track/upload";
  }
}
