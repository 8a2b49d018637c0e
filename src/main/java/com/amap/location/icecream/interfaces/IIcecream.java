package com.amap.location.icecream.interfaces;

import android.content.Context;

import org.json.JSONObject;

/**
 * What a plugin's main class implements; the host starts it with the cloud config and stops it.
 */
public interface IIcecream {
    void start(Context context, JSONObject config);

    void stop();
}
