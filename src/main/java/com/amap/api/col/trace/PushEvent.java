package com.amap.api.col.trace;

/**
 * The delivery of one push message.
 */
public class PushEvent {
}
