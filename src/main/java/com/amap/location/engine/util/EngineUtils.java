package com.amap.location.engine.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.amap.location.engine.EngineConfig;
import com.amap.location.offline.OfflineManager;
import com.amap.location.protocol.HttpConfig;
import com.amap.location.uptunnel.UpTunnel;
import com.autonavi.amap.app.AMapAppGlobal;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class EngineUtils {
    private static final String LOCATE_URL = "https://locate.example/location/locate";
    private static final String UPLOAD_URL = "https://locate.example/location/upload";

    public static HttpConfig createHttpConfig(EngineConfig config) {
        return new HttpConfig(LOCATE_URL, config.adCode, config.city);
    }

    /** Sends a packed upload of locally found fixes (UploadPacker) to the location server. */
    public static void upload(byte[] data) {
        UpTunnel.send(UPLOAD_URL, data);
    }

    /** The device facts that go with every request. */
    public static String getGlobalInfo() {
        try {
            return new JSONObject().put("brand", Build.BRAND).put("model", Build.MODEL).put("sdk", Build.VERSION.SDK_INT).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** The extra data of a request: a request sent beside an offline answer says so. */
    public static byte[] buildRequestData(boolean isOffline) {
        return isOffline ? "{\"offline\":true}".getBytes(StandardCharsets.UTF_8) : null;
    }

    /** The scans the offline module collected since the last request, or null. */
    public static String getCollectInfo() {
        return OfflineManager.getInstance().takeCollected();
    }

    /** Keeps the config that the server pushed with a fix. */
    public static void handleExtra(String extra) {
        if (!TextUtils.isEmpty(extra)) {
            AMapAppGlobal.getApplication().getSharedPreferences("amaploc", Context.MODE_PRIVATE).edit().putString("extra", extra).apply();
        }
    }
}
