package com.autonavi.foundation.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {
    /** Whether the app holds the permission now. */
    public static boolean hasSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
