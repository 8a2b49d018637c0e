package com.amap.location.common.util;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

public class FileUtils {
    /** The bytes free for the app on the storage that holds its files. */
    public static long getAvailableStorage(Context context) {
        return new StatFs(context.getFilesDir().getPath()).getAvailableBytes();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
