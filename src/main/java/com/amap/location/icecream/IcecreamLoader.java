/*
 * Loads a single plugin apk into a DexClassLoader, creates its main class as an IIcecream and
 * starts or stops it. loadPlugin resolves the CPU ABI once per process and reuses a class loader
 * cached under the plugin's md5. Without a cached loader, it copies and unzips the apk to pick a
 * native library folder before building one. Each failure is logged, and most are reported through
 * UpTunnel with the file name, device info and stack trace; a failure leaves plugin null, so start
 * does nothing further.
 */
package com.amap.location.icecream;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.amap.location.common.log.Logger;
import com.amap.location.icecream.interfaces.IIcecream;
import com.amap.location.icecream.util.PluginPaths;
import com.amap.location.uptunnel.UpTunnel;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IcecreamLoader {
    /**
     * Static and keyed by md5, so a later start of the same build reuses the loader without
     * unpacking again; an entry is added only once an instance was created.
     */
    public static Map<String, DexClassLoader> loaderCache = new HashMap<>();
    /**
     * "unknow" marks an ABI not yet read; resolveCpuAbi only tries while it holds that value.
     */
    public static String cpuAbi = "unknow";
    public PluginInfo pluginInfo;
    public IIcecream plugin;

    /**
     * The result looks like "|arm64-v8a|Brand|Model|29|"; if reading a Build field throws, the
     * part read so far is kept and the closing "|" is still added.
     */
    private String buildDeviceInfo() {
        StringBuilder builder = new StringBuilder("|");
        builder.append(cpuAbi);
        try {
            builder.append("|");
            builder.append(Build.BRAND);
            builder.append("|");
            builder.append(Build.MODEL);
            builder.append("|");
            builder.append(Build.VERSION.SDK_INT);
        } catch (Throwable t) {
        }
        builder.append("|");
        return builder.toString();
    }

    public synchronized void start(PluginInfo info, Context context, JSONObject config) {
        if (context != null) {
            if (info != null) {
                // The plugin is loaded only on the first start of this loader and reused
                // afterwards.
                if (this.plugin == null) {
                    loadPlugin(info, context);
                }
                if (this.plugin != null) {
                    try {
                        this.plugin.start(context, config);
                    } catch (Throwable t) {
                        String message = info.fileName + buildDeviceInfo() + Log.getStackTraceString(t);
                        Logger.d("@_41_1_@", "@_41_1_1_@" + message);
                        UpTunnel.reportEvent(100057, message.getBytes());
                    }
                }
            }
        }
    }

    public synchronized void stop() {
        if (this.plugin != null) {
            try {
                this.plugin.stop();
            } catch (Throwable t) {
                // pluginInfo is set whenever plugin is, since loadPlugin assigns it before
                // creating the instance.
                String message = this.pluginInfo.fileName + buildDeviceInfo() + Log.getStackTraceString(t);
                Logger.d("@_41_1_@", "@_41_1_2_@" + message);
                UpTunnel.reportEvent(100058, message.getBytes());
            }
        }
    }

    private void loadPlugin(PluginInfo info, Context context) {
        if (context != null && info != null) {
            this.pluginInfo = info;
            resolveCpuAbi(context);
            DexClassLoader dexClassLoader = loaderCache.get(this.pluginInfo.md5);
            if (dexClassLoader == null) {
                String apkPath = PluginPaths.getPluginDir(context) + File.separator + info.fileName;
                // Example: "wifi_1.apk" unpacks into the subfolder "wifi_1" of the extract
                // directory.
                String extractDir = PluginPaths.getExtractDir(context) + File.separator + info.fileName.replace(".apk", "");
                String libDir = extractAndFindLib(apkPath, extractDir);
                // "unknow" means extraction failed or no matching ABI folder was found, and the
                // plugin is not loaded.
                if ("unknow".equals(libDir)) {
                    String message = this.pluginInfo.fileName + buildDeviceInfo();
                    Logger.d("@_41_1_@", "@_41_1_3_@" + message);
                    UpTunnel.reportEvent(100053, message.getBytes());
                    return;
                } else {
                    // No library folder in the plugin: fall back to the host's native libraries
                    if (TextUtils.isEmpty(libDir)) {
                        // A plugin that needs its own native libraries is not loaded against the
                        // host's.
                        if (info.needNativeLib) {
                            return;
                        }
                        libDir = context.getApplicationInfo().nativeLibraryDir;
                    }
                    try {
                        // The host class loader is the parent so that IIcecream resolves to the
                        // host's class, which the instanceof check below depends on.
                        dexClassLoader = new DexClassLoader(apkPath, extractDir, libDir, context.getClassLoader());
                    } catch (Throwable t) {
                        String message = this.pluginInfo.fileName + buildDeviceInfo() + Log.getStackTraceString(t);
                        Logger.d("@_41_1_@", "@_41_1_4_@" + message);
                        UpTunnel.reportEvent(100054, message.getBytes());
                    }
                }
            }
            Class<?> pluginClass = loadPluginClass(info.mainClass, dexClassLoader);
            if (pluginClass == null) {
                Logger.d("@_41_1_@", "@_41_1_5_@" + info.fileName + buildDeviceInfo());
                return;
            }
            try {
                // newInstance needs a public no-argument constructor; a failure lands in the catch
                // below.
                Object instance = pluginClass.newInstance();
                if (instance == null || !(instance instanceof IIcecream)) {
                    Logger.d("@_41_1_@", "@_41_1_6_@" + info.fileName + buildDeviceInfo());
                    return;
                }
                this.plugin = (IIcecream) instance;
                if (this.plugin != null) {
                    // Caching only after success keeps a loader whose class could not be
                    // instantiated from being reused.
                    loaderCache.put(this.pluginInfo.md5, dexClassLoader);
                }
            } catch (Throwable t) {
                String message = this.pluginInfo.fileName + buildDeviceInfo() + Log.getStackTraceString(t);
                Logger.d("@_41_1_@", "@_41_1_7_@" + message);
                UpTunnel.reportEvent(100056, message.getBytes());
            }
        }
    }

    /**
     * Unpacks the plugin apk into extractDir and returns the native library folder matching the
     * device ABI, null if the plugin has no "lib" folder, or "unknow" if none could be resolved.
     */
    private String extractAndFindLib(String apkPath, String extractDir) {
        String result = "unknow";
        try {
            File file = new File(extractDir);
            if (!file.exists() && !file.mkdirs()) {
                return "unknow";
            }
            // The apk is copied under a .zip name inside extractDir and unpacked there, so its lib
            // folder ends up at extractDir/lib.
            String zipPath = extractDir + File.separator + new File(apkPath).getName().replace(".apk", ".zip");
            PluginPaths.copyFile(apkPath, zipPath);
            PluginPaths.unzip(zipPath, extractDir);
            String libPath = extractDir + File.separator + "lib";
            if (new File(libPath).exists()) {
                Logger.d("@_41_1_@", "@_41_1_8_@" + cpuAbi);
                // With a known ABI only that ABI's folder is accepted; e.g. cpuAbi "arm64-v8a"
                // with only lib/armeabi present gives "unknow".
                if (!TextUtils.isEmpty(cpuAbi) && !TextUtils.equals(cpuAbi, "unknow")) {
                    File abiDir = new File(libPath + File.separator + cpuAbi);
                    if (abiDir.exists()) {
                        result = abiDir.getAbsolutePath();
                    }
                } else {
                    // Without a known ABI, armeabi-v7a is preferred and armeabi is the fallback.
                    File armV7Dir = new File(libPath + File.separator + "armeabi-v7a");
                    if (armV7Dir.exists()) {
                        result = armV7Dir.getAbsolutePath();
                    } else {
                        File armDir = new File(libPath + File.separator + "armeabi");
                        if (armDir.exists()) {
                            result = armDir.getAbsolutePath();
                        }
                    }
                }
            } else {
                // null tells loadPlugin that the plugin ships no native code.
                result = null;
                Logger.d("@_41_1_@", "@_41_1_9_@");
            }
        } catch (Throwable t) {
            // Any error before a folder was chosen leaves the result "unknow".
            Logger.d("@_41_1_@", "@_41_1_10_@" + Log.getStackTraceString(t));
        }
        return result;
    }

    private Class<?> loadPluginClass(String className, DexClassLoader dexClassLoader) {
        Class<?> cls = null;
        if (dexClassLoader != null) {
            try {
                cls = dexClassLoader.loadClass(className);
            } catch (Throwable t) {
                String message = this.pluginInfo.fileName + buildDeviceInfo() + Log.getStackTraceString(t);
                Logger.d("@_41_1_@", "@_41_1_13_@" + message);
                UpTunnel.reportEvent(100055, message.getBytes());
            }
        }
        return cls;
    }

    private void resolveCpuAbi(Context context) {
        if (TextUtils.equals(cpuAbi, "unknow")) {
            // Below Lollipop nothing is read, so cpuAbi stays "unknow" and the armeabi fallback
            // applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // primaryCpuAbi is a hidden field, read through reflection
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    Field declaredField = Class.forName(ApplicationInfo.class.getName()).getDeclaredField("primaryCpuAbi");
                    declaredField.setAccessible(true);
                    // If the field holds null, cpuAbi becomes null; that stops later attempts, and
                    // extractAndFindLib treats it like an unknown ABI.
                    cpuAbi = (String) declaredField.get(applicationInfo);
                } catch (Throwable t) {
                    Logger.d("@_41_1_@", "@_41_1_14_@" + Log.getStackTraceString(t));
                }
            }
            Logger.d("@_41_1_@", "@_41_1_15_@" + cpuAbi + "@_41_1_16_@" + Build.VERSION.SDK_INT);
        }
    }
}
