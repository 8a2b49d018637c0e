/*
 * Writes the app's build ids, the Android release with its API level, and the device maker and
 * model into the crash recorder's key-value records, then logs all recorded values.
 */
package com.autonavi.foundation.utils;

import android.os.Build;
import android.util.Log;

import com.autonavi.common.tool.CrashLogRecorder;
import com.autonavi.foundation.network3.NetworkParam;

public class AmapVersionInfoUtil {

    /**
     * Puts the app's and the system's versions into the crash log's records.
     */
    public static void printDumpcrashVersionInfo() {
        CrashLogRecorder.recordKeyValue("Ver_APP", NetworkParam.getDibv());
        CrashLogRecorder.recordKeyValue("Ver_DIV", NetworkParam.getDiv());
        // For example "13 (33)": the release name, then the SDK level in brackets.
        CrashLogRecorder.recordKeyValue("Ver_OS", Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
        CrashLogRecorder.recordKeyValue("Device", Build.MANUFACTURER + " " + Build.MODEL);
        Log.i("AmapVersionInfoUtil", CrashLogRecorder.getValues().toString());
    }
}
