/*
 * Receives a connected push connection, its user id and client count.
 */
package com.amap.api.col.trace;

public interface ConnectCallback {
    void onConnected(PushConnection connection, String userId, int clientCnt);
}
