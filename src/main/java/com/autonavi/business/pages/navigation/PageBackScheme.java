/*
 * Holds a small lookup from native schemes to ajx schemes whose path value is a URL-encoded page
 * script path; PageBackImpl consults it before matching callers.
 */
package com.autonavi.business.pages.navigation;

import android.support.annotation.Nullable;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PageBackScheme {
    public static final String AJX_SCHEME = "xkxyyd://ajx?path=";
    public static final String AJX_SCHEME_HEAD = "xkxyyd://ajx?";
    public static final String AJX_SCHEME_PAGEID = "xkxyyd://ajx?pageid=";
    public static final String CAR_SELECT = "xkxyyd://drive/vehicleSelect";
    public static final String FEEDBACK_LOCATION = "xkxyyd://feedback/location";
    public static final String QR_SCAN = "xkxyyd://qrscan/mainView";
    /**
     * Filled only by the static block with two entries, so QR_SCAN and any other scheme have no
     * mapping.
     */
    private static Map<String, String> sScheme = new HashMap<>();

    static {
        sScheme.put(CAR_SELECT, AJX_SCHEME + URLEncoder.encode("path://amap_lifeservice/src/car_owner/CarSelectViewController.page.js"));
        sScheme.put(FEEDBACK_LOCATION, AJX_SCHEME + URLEncoder.encode("path://amap_lifeservice/src/feedback/FeedbackLocation.page.js"));
    }

    @Nullable
    public static String getAjxSchemeByNativeScheme(String nativeScheme) {
        if (nativeScheme == null) {
            return null;
        }
        return sScheme.get(nativeScheme);
    }
}
