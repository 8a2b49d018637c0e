/*
 * Builds the signed keep-alive URL. Order and user fields plus the app key form a query string.
 * buildSignString sorts that string's pairs and URL-decodes them to make the signing input.
 * PushUtil.getScode signs the result with a fresh timestamp, and ts and scode are appended. Any
 * failure yields null.
 */
package com.amap.api.col.trace;

import android.content.Context;

import java.net.URLDecoder;
import java.util.Arrays;

public class KeepAliveUrlBuilder {

    /**
     * Values are appended unencoded and in a fixed order. A null field appears as the text "null".
     */
    public static String buildKeepAliveUrl(PushParams params, Context context) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("appName=");
            sb.append(params.getAppName());
            sb.append("&orderId=");
            sb.append(params.getOrderId());
            sb.append("&sdkType=");
            sb.append(params.getSdkType());
            sb.append("&userType=");
            sb.append(params.getUserType());
            sb.append("&userId=");
            sb.append(params.getUserId());
            sb.append("&key=");
            String appKey = AppKeyUtil.getAppKey(context);
            sb.append(appKey);

            // The signature covers the sorted form, while the URL keeps the original order, so the
            // two orders can differ.
            String signString = buildSignString(sb.toString());

            StringBuffer url = new StringBuffer();
            url.append("https://tsapi.amap.com/v1/push/kpalive?");
            url.append(sb);
            String timeStamp = PushUtil.getTimestamp();
            url.append("&ts=");
            url.append(timeStamp);
            String signKey = PushUtil.getScode(context, timeStamp, signString);
            url.append("&scode=" + signKey);
            return url.toString();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Splits on "&", sorts the pairs lexicographically, decodes each one and rejoins them with
     * "&". For example, "userId=7&appName=a" becomes "appName=a&userId=7". For empty input the
     * joined text is just "&", so the input is returned unchanged.
     */
    static String buildSignString(String content) {
        String[] array = content.split("&");
        Arrays.sort(array);
        StringBuffer sb = new StringBuffer();
        for (String str : array) {
            sb.append(decodeUrl(str));
            sb.append("&");
        }
        String signContent = sb.toString();
        if (signContent.length() > 1) {
            return (String) signContent.subSequence(0, signContent.length() - 1);
        }
        return content;
    }

    /**
     * A pair that fails to decode becomes an empty string, which leaves an empty segment in the
     * signing input.
     */
    private static String decodeUrl(String str) {
        if (str == null) {
            return str;
        }
        try {
            return URLDecoder.decode(str, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }
}
