package com.autonavi.minimap.connection;

import android.util.Log;

/**
 * The framework's debug log, written to logcat with the given priority.
 */
public class RemoteLog {
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
