package com.autonavi.common.tool;

import android.app.Activity;

import java.io.File;

/**
 * What the app tells the crash log: where crash dumps go, and the screen shown on an install error.
 */
public interface DumpDataSourceControler {
    File getDumpDir();

    Class<? extends Activity> getInstallErrorActivity();
}
