package com.autonavi.business.app.update;

/**
 * What the update check tells about a new version.
 */
public class AppUpdateInfo {

    /** One hint of the update screen: its media type and where its file was downloaded from. */
    public static class UpdateHintInfo {
        /** "STATIC", "GIF", "LOTTIE" or "VIDEO". */
        public String mFileType;
        public String mFileUrl;
    }
}
