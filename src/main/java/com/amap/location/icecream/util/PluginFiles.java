package com.amap.location.icecream.util;

import android.content.Context;

/**
 * The records of plugins that crashed ("name_md5", separated by ';'), kept in the app's
 * preferences so that they outlive the crashed process.
 */
public class PluginFiles {
    private static final String PREFS = "icecream";
    private static final String KEY = "crash_records";

    public static synchronized void addCrashRecord(Context context, String name, String md5) {
        String records = getCrashRecords(context);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, records + name + "_" + md5 + ";").commit();
    }

    public static String getCrashRecords(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "");
    }

    public static void clearCrashRecords(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY).commit();
    }
}
