package com.autonavi.foundation.utils;

import android.content.Context;
import android.os.Environment;

import com.autonavi.amap.app.AMapAppGlobal;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
    /** The app's folder on external storage, the parent of its log, splash and error folders. */
    public static final String APP_DIR = "xiakexing";

    /**
     * The external storage root, or null when it is not mounted.
     */
    public static String getExternalStroragePath(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The app's folder on external storage, created when missing; "" without external storage.
     */
    public static String getAppSDCardFileDir() {
        String root = getExternalStroragePath(AMapAppGlobal.getApplication());
        if (root == null) {
            return "";
        }
        File dir = new File(root, APP_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }

    /**
     * The text of the file (UTF-8), "" when it cannot be read.
     */
    public static String readData(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
