/*
 * Holds the user agent text naming this SDK's Android client.
 */
package com.amap.api.col.trace;

public class PushConstants {
    public static final String USER_AGENT = "sctx-android/3.3.0";
}
