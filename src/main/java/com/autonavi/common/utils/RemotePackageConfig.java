package com.autonavi.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The package's type, from the manifest's meta-data "package_type": 1 is the driver's app, 2 the
 * passenger's.
 */
public class RemotePackageConfig {
    public static final String KEY_PACKAGE_TYPE = "package_type";

    public static int getType(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? 0 : info.metaData.getInt(KEY_PACKAGE_TYPE);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
