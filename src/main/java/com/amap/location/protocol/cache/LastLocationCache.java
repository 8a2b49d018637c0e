/*
 * Holds the server's most recent fix in one shared instance; the field is volatile, so other
 * threads see each update.
 */
package com.amap.location.protocol.cache;

import com.amap.location.common.model.AmapLoc;

/**
 * The last fix the server gave.
 */
public class LastLocationCache {
    private static final LastLocationCache sInstance = new LastLocationCache();
    private volatile AmapLoc last;

    public static LastLocationCache getInstance() {
        return sInstance;
    }

    public void update(AmapLoc loc) {
        last = new AmapLoc(loc);
    }
}
