/*
 * Builds the JSON content of a location request and turns it into UTF-8 bytes. The bytes are
 * gzipped when asked.
 */
package com.amap.location.protocol.codec;

import android.content.Context;

import com.amap.location.common.model.AmapLoc;
import com.amap.location.common.model.FPS;
import com.amap.location.protocol.bean.RequestBean;
import com.amap.location.protocol.bean.RequestGlobals;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * The request protocol: a JSON object in UTF-8, gzipped when asked.
 */
public class RequestEncoder {
    /**
     * @param type 0: the scan of an upload, 1: a location request, 2: one with the host's location
     */
    public static RequestBean buildRequest(Context context, FPS fps, List<AmapLoc> recent, AmapLoc holder, String appInfo, String adCode,
                                           String city, String appKey, String license, String userId, int type) {
        JSONObject content = new JSONObject();
        try {
            // putOpt leaves out any field whose value is null, so fields that were not set are not
            // sent.
            content.put("type", type).put("pkg", context.getPackageName()).put("fps", fps.toJSONObject())
                    .putOpt("app", appInfo).putOpt("adcode", adCode).putOpt("city", city).putOpt("key", appKey)
                    .putOpt("license", license).putOpt("user", userId).putOpt("global", RequestGlobals.globalInfo);
            // With null there is no recent key at all; an empty list gives an empty array.
            if (recent != null) {
                JSONArray fixes = new JSONArray();
                for (AmapLoc loc : recent) {
                    fixes.put(loc.toJSONObject(1));
                }
                content.put("recent", fixes);
            }
            if (holder != null) {
                content.put("holder", holder.toJSONObject(2));
            }
        } catch (JSONException e) {
            // numbers and strings only
        }
        // If a put threw, the bean holds only the fields added before it.
        return new RequestBean(content);
    }

    public byte[] encode(RequestBean bean, boolean gzip) throws IOException {
        byte[] bytes = bean.getContent().toString().getBytes(StandardCharsets.UTF_8);
        if (!gzip) {
            return bytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so toByteArray must come after the try block
        // or the data would be cut short.
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(bytes);
        }
        return out.toByteArray();
    }
}
