/*
 * Receives the push connection that has disconnected.
 */
package com.amap.api.col.trace;

public interface DisconnectCallback {
    void onDisconnected(PushConnection connection);
}
