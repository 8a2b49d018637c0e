/*
 * Receives a push message as JSON, with its connection and event.
 */
package com.amap.api.col.trace;

import org.json.JSONObject;

public interface MessageCallback {
    void onMessage(PushConnection connection, JSONObject message, PushEvent event);
}
