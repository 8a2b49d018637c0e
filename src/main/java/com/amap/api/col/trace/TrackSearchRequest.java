/*
 * Queries the server for the recorded tracks of a terminal within a time window and turns the JSON
 * reply into a TraceQueryResult. getURL appends a signed query string built from TrackSearchParam
 * fields. parseResponse hands the reply text to parseJson, which fills trace data only for errcode
 * 10000 with a non-empty data block. cipherEnabled is switched off here, unlike the two upload
 * requests in this package.
 */
package com.amap.api.col.trace;

import android.content.Context;

import com.amap.sctx.trace.SCTXTrace;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.trace.SCTXTraceResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackSearchRequest extends ApiRequest {
  public TrackSearchRequest(Context context, TrackSearchParam param) {
    super(context, param);
    this.cipherEnabled = false;
  }

  /**
   * The signature covers only the TrackSearchParam fields and allpoints. ts and scode are appended
   * afterwards, and scode is derived from both ts and that signature, so every call yields a fresh
   * timestamp and code.
   */
  protected String buildQueryParams() {
    StringBuilder sb = new StringBuilder();
    sb.append("key=").append(((TrackSearchParam) param).key);
    sb.append("&sid=").append(((TrackSearchParam) param).sid);
    sb.append("&trname=").append(((TrackSearchParam) param).trackName);
    sb.append("&starttime=").append(((TrackSearchParam) param).startTime);
    sb.append("&endtime=").append(((TrackSearchParam) param).endTime);
    // The four correction settings are packed into one comma-separated value. For example, values
    // 1, 1, 0 and 2 give correction=denoise=1,mapmatch=1,threshold=0,mode=2.
    sb.append("&correction=");
    sb.append("denoise=").append(((TrackSearchParam) param).denoise);
    sb.append(",mapmatch=").append(((TrackSearchParam) param).mapMatch);
    sb.append(",threshold=").append(((TrackSearchParam) param).threshold);
    sb.append(",mode=").append(((TrackSearchParam) param).mode);
    sb.append("&recoup=").append(((TrackSearchParam) param).recoup);
    sb.append("&gap=").append(((TrackSearchParam) param).gap);
    sb.append("&ispoints=" + ((TrackSearchParam) param).isPoints);
    // allpoints is fixed at 1 and is part of the signed text.
    sb.append("&allpoints=1");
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
   * Returns null instead of throwing when anything fails. That includes a reply that has errcode
   * but no errmsg (getString throws) and a tracks entry that is not an object. Callers must handle
   * a null result.
   */
  protected TraceQueryResult parseJson(String json) throws ServiceException {
    try {

      JSONObject jo = new JSONObject(json);
      // Without an errcode field, the result keeps code -1 with empty message and detail, and no
      // trace data is read.
      int code = -1;
      String message = "";
      String detail = "";
      if (jo.has("errcode")) {
        code = jo.getInt("errcode");
        message = jo.getString("errmsg");
        if (jo.has("errdetail")) {
          detail = jo.getString("errdetail");
        }
      }

      TraceQueryResult result = new TraceQueryResult();
      result.code = code;
      result.message = message;
      result.detail = detail;
      // Trace data is filled only when errcode is 10000 and data holds counts above 0. Otherwise
      // traceResult is left untouched.
      if (code == 10000 && jo.has("data")) {
        JSONObject data = jo.optJSONObject("data");
        if (data != null) {
          int counts = data.optInt("counts");
          if (counts > 0) {
            SCTXTraceResult traceRs = new SCTXTraceResult();
            traceRs.counts = counts;

            // Each track is added even when it has no points. Its point list is read only if the
            // track's own counts is above 0 and points is a non-empty array.
            JSONArray tracks = data.optJSONArray("tracks");
            if (tracks != null) {
              int trackSize = tracks.length();
              if (trackSize > 0) {
                List<SCTXTrace> traceList = new ArrayList<SCTXTrace>();
                for (int i = 0; i < trackSize; i++) {
                  SCTXTrace trace = new SCTXTrace();
                  JSONObject trJson = tracks.getJSONObject(i);
                  if (trJson != null) {
                    trace.setTraceId(trJson.optInt("trid"));
                    trace.setDistance(trJson.optDouble("distance"));
                    trace.setPointCount(trJson.optInt("counts"));
                    trace.setOrderId(trJson.optString("trname"));
                    trace.setTime(trJson.optLong("time"));
                    if (trace.getPointCount() > 0) {
                      JSONArray points = trJson.optJSONArray("points");
                      if (points != null) {
                        int size = points.length();
                        if (size > 0) {
                          List<SCTXTraceLocation> traceLocationList =
                              new ArrayList<SCTXTraceLocation>();
                          for (int j = 0; j < size; j++) {
                            // Null or non-object entries in points are skipped instead of failing
                            // the parse.
                            JSONObject location = points.optJSONObject(j);
                            if (location != null) {
                              SCTXTraceLocation traceLocation = new SCTXTraceLocation();
                              traceLocation.setLocation(
                                  MessageFactory.decodeLocation(location.optString("location")));
                              traceLocation.setLocatetime(location.optLong("locatetime"));
                              traceLocation.setDirection(location.optDouble("direction"));
                              traceLocation.setHeight(location.optDouble("height"));
                              traceLocation.setSpeed(location.optDouble("speed"));
                              traceLocation.setAccuracy(location.optDouble("accuracy"));
                              traceLocationList.add(traceLocation);
                            }
                          }
                          trace.setPoints(traceLocationList);
                        }
                      }
                    }
                    traceList.add(trace);
                  }
                }
                traceRs.tracks = traceList;
              }
            }
            result.traceResult = traceRs;
          }
        }
      }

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
    return "https://tsapi.amap.com/v1/track/terminal/trsearch?" + buildQueryParams();
  }
}
