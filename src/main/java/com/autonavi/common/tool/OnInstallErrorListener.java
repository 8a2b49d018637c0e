package com.autonavi.common.tool;

/**
 * Told of each uncaught throwable: whether it is an install error (a part of the app that could
 * not be loaded), of which type, and then asked to report it.
 */
public interface OnInstallErrorListener {
    boolean needShowErrorReportDialog(Throwable ex);

    /** The type of the last install error found, handed to the install-error screen. */
    int getErrorType();

    void showErrorReportDialog(Throwable ex);
}
