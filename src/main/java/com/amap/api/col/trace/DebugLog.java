package com.amap.api.col.trace;

import android.util.Log;

/**
 * The SDK's debug log. Callers check enabled before they log; logFile is where they append their
 * debug records through DebugLogFile.
 */
public class DebugLog {
    private static final String TAG = "sctx";
    public static boolean enabled = false;
    public static String logFile;

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /** Logs whether or not debugging is enabled. */
    public static void trace(String message) {
        Log.i(TAG, message);
    }
}
