/*
 * PushConnection calls this on the connected message after a reconnect.
 */
package com.amap.api.col.trace;

public interface ReconnectCallback {
    void onReconnected(PushConnection connection, String userId, int clientCnt);
}
