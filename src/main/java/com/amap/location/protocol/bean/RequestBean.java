package com.amap.location.protocol.bean;

import org.json.JSONObject;

/**
 * The content of a request to the location server, before it is encoded.
 */
public class RequestBean {
    private final JSONObject content;

    public RequestBean(JSONObject content) {
        this.content = content;
    }

    public JSONObject getContent() {
        return content;
    }
}
