package com.autonavi.common.tool;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.autonavi.amap.app.AMapAppGlobal;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import unnamed.CrashState;

/**
 * The crash log. Once initialised, an uncaught throwable is first offered to the install-error
 * listener: an install error starts the app's install-error screen with its type ("typevalue")
 * and is reported to the listener. Any other is written with the recorded values and logs as a dump
 * file, whose path goes into the crash notify file. The previous handler then runs.
 */
public class CrashLogUtil {
    public static final String TYPE_VALUE = "typevalue";

    private static DumpDataSourceControler sControler;
    private static OnInstallErrorListener sInstallErrorListener;
    private static String sNotifyFilePath;

    public static synchronized void initCrashLog(DumpDataSourceControler controler) {
        if (sControler == null) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
                if (!CrashState.enabled) {
                    handleCrash(thread, ex);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            });
        }
        sControler = controler;
    }

    public static void setOnInstallErrorListener(OnInstallErrorListener listener) {
        sInstallErrorListener = listener;
    }

    public static void setCrashNotifyFilePath(String path) {
        sNotifyFilePath = path;
    }

    /**
     * Handles one uncaught throwable; returns the dump file, or null for an install error.
     */
    public static File handleCrash(Thread thread, Throwable ex) {
        OnInstallErrorListener listener = sInstallErrorListener;
        if (listener != null && listener.needShowErrorReportDialog(ex)) {
            Context context = AMapAppGlobal.getApplication();
            context.startActivity(new Intent(context, sControler.getInstallErrorActivity())
                    .putExtra(TYPE_VALUE, listener.getErrorType()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            listener.showErrorReportDialog(ex);
            return null;
        }
        File dir = sControler.getDumpDir();
        dir.mkdirs();
        File dump = new File(dir, "crash_" + System.currentTimeMillis() + ".txt");
        try (PrintWriter out = new PrintWriter(new FileWriter(dump))) {
            out.println("thread: " + thread.getName());
            ex.printStackTrace(out);
            for (Map.Entry<String, String> entry : CrashLogRecorder.getValues().entrySet()) {
                out.println(entry.getKey() + "=" + entry.getValue());
            }
            for (String log : CrashLogRecorder.getLogs()) {
                out.println(log);
            }
        } catch (IOException e) {
            Log.e("CrashLogUtil", "dump", e);
        }
        if (sNotifyFilePath != null) {
            try (FileWriter out = new FileWriter(sNotifyFilePath)) {
                out.write(dump.getAbsolutePath());
            } catch (IOException e) {
                Log.e("CrashLogUtil", "notify", e);
            }
        }
        return dump;
    }
}
