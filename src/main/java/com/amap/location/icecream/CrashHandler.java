/*
 * Catches uncaught exceptions process-wide so that a crash inside a plugin can be pinned on that
 * plugin. The stack trace is searched for a frame under the "com.amap.icecream" package, and its
 * fourth name segment is taken as the plugin name. That name is stored with its configured md5 as
 * a crash record, which PluginConfigParser uses to skip the plugin on its next parse. install must
 * run first; it keeps the previous default handler in a static field, and the crash is then handed
 * on to that handler when one was saved.
 */
package com.amap.location.icecream;

import android.content.Context;
import android.text.TextUtils;

import com.amap.location.icecream.util.PluginFiles;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Application context captured by install and used to write crash records; stays null if
     * install was given a null context.
     */
    public static Context appContext = null;
    /**
     * The default handler found by install; stays null when there was none, since install then
     * leaves the default alone.
     */
    public static Thread.UncaughtExceptionHandler defaultHandler;

    public static Context getAppContext() {
        return appContext;
    }

    public static Thread.UncaughtExceptionHandler getDefaultHandler() {
        return defaultHandler;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // The record is written on a fresh thread; uncaughtException returns as soon as that
        // thread is started.
        new Thread("IcecreamCrashTask") {
            @Override
            public void run() {
                try {
                    if (throwable != null) {
                        for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
                            if (stackTraceElement != null && stackTraceElement.getClassName() != null) {
                                String className = stackTraceElement.getClassName();
                                // Example: class "com.amap.icecream.wifi.Scanner" splits into com,
                                // amap, icecream, wifi and Scanner, so split[3] is "wifi", the
                                // same key PluginConfigParser builds from a file named
                                // "wifi_1.apk".
                                if (className.startsWith("com.amap.icecream")) {
                                    String[] split = className.split("\\.");
                                    if (split.length >= 4) {
                                        // Record the crashing plugin so it is skipped on the next config load
                                        String pluginMd5 = PluginConfigParser.getPluginMd5(split[3]);
                                        // An empty result means the name is not in the current
                                        // config, so no record is written but the crash is still
                                        // forwarded.
                                        if (!TextUtils.isEmpty(pluginMd5)) {
                                            PluginFiles.addCrashRecord(CrashHandler.getAppContext(), split[3], pluginMd5);
                                        }
                                        // Only the first matching frame is handled; the method
                                        // returns here whether or not a default handler exists.
                                        Thread.UncaughtExceptionHandler handler = CrashHandler.getDefaultHandler();
                                        if (handler != null) {
                                            handler.uncaughtException(thread, throwable);
                                            return;
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    Thread.UncaughtExceptionHandler handler = CrashHandler.getDefaultHandler();
                    if (handler != null) {
                        handler.uncaughtException(thread, throwable);
                    }
                } catch (Throwable ignored) {
                    Thread.UncaughtExceptionHandler handler = CrashHandler.getDefaultHandler();
                    if (handler != null) {
                        handler.uncaughtException(thread, throwable);
                    }
                }
            }
        }.start();
    }

    public static void install(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when the default is already a CrashHandler keeps a second install from saving a
        // CrashHandler as defaultHandler, which would hand every crash back to itself.
        if (defaultUncaughtExceptionHandler != null && !(defaultUncaughtExceptionHandler instanceof CrashHandler)) {
            defaultHandler = defaultUncaughtExceptionHandler;
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }
    }
}
