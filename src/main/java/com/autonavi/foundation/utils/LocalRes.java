package com.autonavi.foundation.utils;

public class LocalRes {
    /** Whether the app runs as an SDK inside another app. */
    public static boolean isSDK;
}
