/*
 * Implements the synchronous cloud callback as a no-op: requestSynchronous sends nothing and
 * returns null for every message, empty or not.
 */
package com.autonavi.business.app.amapLog;

import android.text.TextUtils;

import unnamed.CloudRequest;

public class AMAPLogNetwork implements CloudRequest.SyncCallback {
    /**
     * log tag
     */
    private final static String TAG = "AMAPLogNetwork";

    @Override
    public String requestSynchronous(String msg, String groupName) {
        if (TextUtils.isEmpty(msg)){
            return null;
        }
        return null;
    }
}
