/*
 * Reads the app key from the manifest's application meta-data. It returns the empty string when
 * the package lookup fails or when the entry is missing.
 */
package com.amap.api.col.trace;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The app's key for the route-sharing server: the manifest meta-data "sctx_key", "" when none.
 */
public class AppKeyUtil {

    public static String getAppKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, so it is checked
            // before the lookup.
            String key = info.metaData == null ? null : info.metaData.getString("sctx_key");
            return key == null ? "" : key;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
