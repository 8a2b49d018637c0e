package com.amap.location.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location fix: position, accuracy in metres, where it came from ("network" for the server,
 * "offline", "fingerprint", "mem" for the engine's memory, "gps"), the server's error code and
 * the address fields and pushed config ("extra") the server may add.
 */
public class AmapLoc {
    /** The server could not read the request. */
    private static final int ERROR_PARSE_REQUEST = 7;

    private double lat;
    private double lon;
    private float accuracy;
    private String type;
    private long time;
    private boolean isLast;
    private int errorCode;
    private String cityCode;
    private String adCode;
    private String city;
    private String extra;

    public AmapLoc(double lat, double lon, float accuracy, String type) {
        this.lat = lat;
        this.lon = lon;
        this.accuracy = accuracy;
        this.type = type;
        this.time = System.currentTimeMillis();
    }

    public AmapLoc(AmapLoc other) {
        this(other.toJSONObject(2));
        this.isLast = other.isLast;
    }

    /** Reads a fix in the form of {@link #toJSONObject(int)}, as the server sends it. */
    public AmapLoc(JSONObject json) {
        lat = json.optDouble("lat", 0);
        lon = json.optDouble("lon", 0);
        accuracy = (float) json.optDouble("acc", 0);
        type = json.optString("type", "network");
        time = json.optLong("time", System.currentTimeMillis());
        errorCode = json.optInt("errorCode", 0);
        cityCode = json.optString("citycode", null);
        adCode = json.optString("adcode", null);
        city = json.optString("city", null);
        extra = json.optString("extra", null);
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lon;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    /** Marks a fix that repeats the last one (from the engine's memory). */
    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    public boolean isLocationCorrect() {
        return errorCode == 0 && (lat != 0 || lon != 0) && Math.abs(lat) <= 90 && Math.abs(lon) <= 180;
    }

    public boolean isServerParseRequestError() {
        return errorCode == ERROR_PARSE_REQUEST;
    }

    public String getExtra() {
        return extra;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getCity() {
        return city;
    }

    /** Level 1: position, accuracy, source, time and error code; level 2 adds the address and extra. */
    public JSONObject toJSONObject(int level) {
        JSONObject json = new JSONObject();
        try {
            json.put("lat", lat).put("lon", lon).put("acc", accuracy).put("type", type)
                    .put("time", time).put("errorCode", errorCode);
            if (level >= 2) {
                json.putOpt("citycode", cityCode).putOpt("adcode", adCode).putOpt("city", city).putOpt("extra", extra);
            }
        } catch (JSONException e) {
            // numbers and strings only
        }
        return json;
    }

    public String toJSONStr(int level) {
        return toJSONObject(level).toString();
    }
}
