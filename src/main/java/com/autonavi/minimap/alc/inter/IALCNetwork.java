package com.autonavi.minimap.alc.inter;

/**
 * The cloud log's channel for normal logs: sends one batch and returns the server's answer, or
 * null when it was not sent.
 */
public interface IALCNetwork {
    String requestSynchronous(String content, String groupName);
}
