package com.autonavi.minimap.alc.inter;

/**
 * The cloud log's channel for recorded ("all-in") logs: sends one batch and returns the server's
 * answer, or null when it was not stored.
 */
public interface IALCRecordNetwork {
    String requestSynchronous(String content, int httpMethod, String groupName, int timeOut);
}
