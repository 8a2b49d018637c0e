/*
 * Returns the app's private internal files folder of the given context.
 */
package com.autonavi.utils.os;

import android.content.Context;

import java.io.File;

public class AppUtil {
    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }
}
