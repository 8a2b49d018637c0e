package com.amap.api.col.trace;

import android.util.Log;

import unnamed.LocationDispatcher;

/**
 * Reports an error of the SDK to logcat and to the cloud log.
 */
public class ErrorReporter {

    public static void report(Throwable e, String className, String method) {
        Log.e("sctx", className + "." + method, e);
        LocationDispatcher.dispatch("sdk", "sdk_error", className + "." + method + ": " + e);
    }
}
