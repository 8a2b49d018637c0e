package com.autonavi.business.ajx3.upgrade;

import android.util.Log;

import org.json.JSONObject;

/**
 * The action log: one line per user or app action, with its page, event and values.
 */
public class Ajx3ActionLogUtil {
    public static final String TAG = "ActionLog";

    public static void actionEventOnline(String page, String event, JSONObject params) {
        Log.i(TAG, page + " " + event + " " + params);
    }
}
