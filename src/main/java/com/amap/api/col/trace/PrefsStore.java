package com.amap.api.col.trace;

import android.content.Context;

/**
 * The SDK's settings in shared preferences. Values are kept as text.
 */
public class PrefsStore {

    public static String getValue(Context context, String file, String key) {
        return (String) getValue(context, file, key, null);
    }

    /** The value kept under the key, or the default when there is none. */
    public static Object getValue(Context context, String file, String key, Object defaultValue) {
        String value = context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
        return value == null ? defaultValue : value;
    }

    public static void remove(Context context, String file, String key) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static void putValue(Context context, String file, String key, Object value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, String.valueOf(value)).apply();
    }
}
