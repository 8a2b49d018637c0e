/*
 * Builds the plugin folders under the app's files directory and does the file work on plugins:
 * copying, unpacking an archive into a folder, and checking a file against its MD5.
 */
package com.amap.location.icecream.util;

import android.content.Context;

import com.autonavi.minimap.util.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Where plugin files live, and the file work on them.
 */
public class PluginPaths {
    /** The downloaded plugin files; nothing else is kept here. */
    public static String getPluginDir(Context context) {
        // Only the path is built; the folder is not created here.
        return new File(context.getFilesDir(), "icecream/plugins").getAbsolutePath();
    }

    /** Each plugin's unpacked files, in a folder of its own. */
    public static String getExtractDir(Context context) {
        return new File(context.getFilesDir(), "icecream/extract").getAbsolutePath();
    }

    public static void copyFile(String from, String to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
        }
    }

    /**
     * Entries are written under dir by their own names, and files that already exist are
     * overwritten.
     */
    public static void unzip(String zip, String dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An archive can list a file before its folder, so the parent is created first.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream signals the end at the close of the current entry, so copy
                    // writes that entry only.
                    copy(in, out);
                }
            }
        }
    }

    public static boolean checkMd5(File file, String md5) {
        try {
            // The digest is compared ignoring case; a file that cannot be read counts as a
            // mismatch.
            return MD5Util.getMD5(Files.readAllBytes(file.toPath())).equalsIgnoreCase(md5);
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // The loop ends when read returns -1 at the end of the stream.
        for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
    }
}
