/*
 * Wraps one private SharedPreferences file of the application; reads go straight to the file's
 * stored values, while every write passes through a single editor that is made once and kept.
 */
package com.autonavi.foundation.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.autonavi.amap.app.AMapAppGlobal;

/**
 * One preferences file of the app. put*Value writes at once; clear and edit() gather changes that
 * commit() writes.
 */
public class MapSharePreference {
    private final SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    public MapSharePreference(String spName) {
        mPreferences = AMapAppGlobal.getApplication().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Hands out the same editor each time, so putStringValue's apply also writes any clear or edit
     * still pending on it.
     */
    public SharedPreferences.Editor edit() {
        if (mEditor == null) {
            mEditor = mPreferences.edit();
        }
        return mEditor;
    }

    public String getStringValue(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putStringValue(String key, String value) {
        edit().putString(key, value).apply();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    /**
     * Only marks the file for clearing; nothing changes until commit, or the next putStringValue,
     * writes the editor.
     */
    public void clear() {
        edit().clear();
    }

    public void commit() {
        edit().commit();
    }
}
