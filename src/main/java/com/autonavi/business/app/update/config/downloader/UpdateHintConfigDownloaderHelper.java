package com.autonavi.business.app.update.config.downloader;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.app.update.AppUpdateInfo;
import com.autonavi.common.utils.Logs;

import java.io.File;

/**
 * Where the update hints of an apk (named by its MD5) are kept: one folder per apk under the app's
 * files, each hint file under the last part of its URL, lottie images in "images/" beside them.
 */
public class UpdateHintConfigDownloaderHelper {

    /** The hint folder of the apk, created when missing, ending with a separator. */
    public static String prepareConfigPath(String apkMD5) {
        File dir = new File(AMapAppGlobal.getApplication().getFilesDir(), "update_hint" + File.separator + apkMD5);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getNativeFilePath(String configPath, AppUpdateInfo.UpdateHintInfo info) {
        return configPath + info.mFileUrl.substring(info.mFileUrl.lastIndexOf('/') + 1);
    }

    public static String getLottieImagePath(String apkMD5) {
        return prepareConfigPath(apkMD5) + "images" + File.separator;
    }

    public static void log(String tag, String msg) {
        Logs.d(tag, msg);
    }
}
