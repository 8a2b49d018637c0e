package com.autonavi.foundation.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A page's arguments or result: strings and objects by key, and the flags of a page start.
 */
public class PageBundle {
    /**
     * With this flag, startPage returns to the page of the given class that lies count pages down
     * from the top (the top is 1), closing the pages above it.
     */
    public static final int FLAG_BACK = 4;

    private final Map<String, Object> mValues = new HashMap<>();
    private int mFlags;
    private int mCount;

    public void setFlags(int flags, int count) {
        mFlags = flags;
        mCount = count;
    }

    public int getFlags() {
        return mFlags;
    }

    public int getCount() {
        return mCount;
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putObject(String key, Object value) {
        mValues.put(key, value);
    }

    public Object getObject(String key) {
        return mValues.get(key);
    }
}
