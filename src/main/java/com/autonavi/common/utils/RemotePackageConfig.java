package com.autonavi.common.utils;

import android.content.Context;
import android.os.Bundle;

/**
 * The package's type, from the manifest's meta-data "package_type": 1 is the driver's app, 2 the
 * passenger's.
 */
public class RemotePackageConfig {
    public static final String KEY_PACKAGE_TYPE = "package_type";

    public static int getType(Context context) {
        Bundle metaData = context.getApplicationInfo().metaData;
        return metaData == null ? 0 : metaData.getInt(KEY_PACKAGE_TYPE);
    }
}
