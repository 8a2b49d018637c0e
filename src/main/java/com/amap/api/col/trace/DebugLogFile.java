package com.amap.api.col.trace;

import com.autonavi.foundation.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Text files of the SDK's debug log.
 */
public class DebugLogFile {

    /** The folder of the debug log files, on external storage. */
    public static String getLogDir() {
        return FileUtil.getAppSDCardFileDir();
    }

    /** Writes a line to the file (appending, or in place of its content). Failures are ignored. */
    public static void write(String path, String text, boolean append) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
