package com.amap.location.common.log;

import android.util.Log;

/**
 * The location SDK's debug log, written to logcat.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
