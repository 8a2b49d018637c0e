package com.autonavi.common.tool;

/**
 * Told of each uncaught throwable: whether it is an install error (a part of the app that could
 * not be loaded), and then asked to report it.
 */
public interface OnInstallErrorListener {
    boolean needShowErrorReportDialog(Throwable ex);

    void showErrorReportDialog(Throwable ex);
}
