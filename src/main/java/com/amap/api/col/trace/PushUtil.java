package com.amap.api.col.trace;

import android.content.Context;

import com.autonavi.foundation.network3.NetworkParam;
import com.autonavi.minimap.util.MD5Util;

/**
 * Signing of the route-sharing requests, and the device header.
 */
public class PushUtil {

    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** The scode: MD5 of the time stamp, the signed text and the app key. */
    public static String getScode(Context context, String ts, String signString) {
        return MD5Util.getStringMD5(ts + signString + AppKeyUtil.getAppKey(context));
    }

    /** The X-INFO header: device id and app version. */
    public static String getXInfo(Context context) {
        return "diu=" + NetworkParam.getDiu() + "&div=" + NetworkParam.getDiv() + "&product=sctx";
    }
}
