package com.autonavi.business.ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One downloaded splash file: its MD5 and where it lies.
 */
public class AdCacheFile {
    public String id;
    public String filePath;

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("file_path", filePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
