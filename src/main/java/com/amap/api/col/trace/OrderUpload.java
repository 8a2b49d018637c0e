package com.amap.api.col.trace;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order information that TraceUploader.uploadTrackAsync sends to the server as JSON.
 */
public abstract class OrderUpload {

    public abstract JSONObject toJson() throws JSONException;
}
