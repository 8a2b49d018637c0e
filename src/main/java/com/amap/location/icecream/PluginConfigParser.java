/*
 * Turns the plugin list in the config into PluginInfo entries and syncs it with the plugin files
 * on disk. parsePlugins reads the "icecream" object's "pa" array and drops invalid entries and any
 * plugin with a crash record. loadConfig publishes the result in pluginMap for CrashHandler, then
 * reconcileFiles sorts the plugins into ready and download lists. Crash records are cleared at
 * every parse and written again only for plugins the config still offers with the same md5, so a
 * record lasts as long as that exact build stays listed.
 */
package com.amap.location.icecream;

import android.content.Context;

import com.amap.location.common.util.FileUtils;
import com.amap.location.icecream.util.PluginFiles;
import com.amap.location.icecream.util.PluginPaths;
import com.amap.location.uptunnel.UpTunnel;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginConfigParser {
    /**
     * Keyed by the file name part before the first "_", e.g. "wifi_1.apk" gives "wifi", matching
     * the segment CrashHandler takes from a class name; locked because CrashHandler reads it from
     * its own thread.
     */
    public static final HashMap<String, PluginInfo> pluginMap = new HashMap<>();

    public static void loadConfig(Context context, JSONObject config, List<PluginInfo> readyList, List<PluginInfo> downloadList) {
        HashMap<String, PluginInfo> plugins = parsePlugins(context, config);
        synchronized (pluginMap) {
            pluginMap.clear();
            for (PluginInfo pluginInfo : plugins.values()) {
                if (pluginInfo != null) {
                    // Two files with the same prefix share one key, and the one iterated last
                    // wins.
                    pluginMap.put(pluginInfo.fileName.split("_")[0], pluginInfo);
                }
            }
        }
        reconcileFiles(context, plugins, readyList, downloadList);
    }

    /**
     * Returns null for a null or unlisted name.
     */
    public static String getPluginMd5(String name) {
        String md5;
        synchronized (pluginMap) {
            md5 = null;
            if (!(name == null || pluginMap.get(name) == null)) {
                md5 = pluginMap.get(name).md5;
            }
        }
        return md5;
    }

    /**
     * Keeps local plugin files whose md5 matches the config, deletes the rest and
     * queues the plugins that are still missing for download.
     */
    public static void reconcileFiles(Context context, HashMap<String, PluginInfo> plugins, List<PluginInfo> readyList, List<PluginInfo> downloadList) {
        try {
            File file = new File(PluginPaths.getPluginDir(context));
            // If the folder cannot be created, both lists are left unchanged.
            if ((!file.exists() || !file.isDirectory()) && !file.mkdirs()) {
                return;
            }
            File[] listFiles = file.listFiles();
            int i = 0;
            int length = listFiles.length;
            while (i < length) {
                File pluginFile = listFiles[i];
                String name = pluginFile.getName();
                // The map is keyed by full file name, so files from other versions of a plugin are
                // deleted here.
                if (!plugins.containsKey(name)) {
                    FileUtils.deleteFile(pluginFile);
                } else {
                    PluginInfo pluginInfo = plugins.get(name);
                    if (PluginPaths.checkMd5(pluginFile, pluginInfo.md5)) {
                        readyList.add(pluginInfo);
                        // Removing the entry leaves only plugins without a valid local file for
                        // the download list below.
                        plugins.remove(name);
                    } else {
                        // A file whose md5 does not match is deleted, and its plugin is downloaded
                        // again.
                        FileUtils.deleteFile(pluginFile);
                    }
                }
                i++;
            }
            for (Map.Entry<String, PluginInfo> entry : plugins.entrySet()) {
                if (entry != null) {
                    PluginInfo value = entry.getValue();
                    if (value != null) {
                        downloadList.add(value);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    public static HashMap<String, PluginInfo> parsePlugins(Context context, JSONObject config) {
        String crashRecords = PluginFiles.getCrashRecords(context);
        // Records are cleared right after reading and written back only for the plugins skipped
        // below.
        PluginFiles.clearCrashRecords(context);
        HashMap<String, PluginInfo> plugins = new HashMap<>();
        try {
            // getJSONObject throws when the key is missing, as does a null config; the catch then
            // returns an empty map.
            JSONObject icecream = config.getJSONObject("icecream");
            if (icecream != null) {
                JSONArray pluginArray = icecream.getJSONArray("pa");
                if (pluginArray != null) {
                    int length = pluginArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject item = pluginArray.getJSONObject(i);
                        if (item != null) {
                            String fileName = item.optString("n", "");
                            String md5 = item.optString("md");
                            String url = item.optString("url");
                            String mainClass = item.optString("mc");
                            boolean needNativeLib = item.optBoolean("so", false);
                            int version = item.optInt("v");
                            // Entries need version 5 or lower, a name ending in .apk and no path
                            // part; e.g. "../a.apk" fails because File.getName gives "a.apk".
                            if (version <= 5 && fileName.endsWith(".apk") && isPlainFileName(fileName)) {
                                String name = fileName.split("_")[0];
                                // Example: name "wifi" with md5 "abc" gives "wifi_abc", which is
                                // searched for as text within the stored records.
                                String key = name + "_" + md5;
                                // A plugin that crashed before is skipped and its record kept
                                if (crashRecords.contains(key)) {
                                    UpTunnel.reportEvent(100071, key.getBytes());
                                    // Writing the record back keeps the plugin skipped on later
                                    // parses as well.
                                    PluginFiles.addCrashRecord(context, name, md5);
                                } else {
                                    // Keyed by full file name, which reconcileFiles compares with
                                    // the names on disk.
                                    plugins.put(fileName, createPluginInfo(fileName, md5, url, mainClass, version, needNativeLib));
                                }
                            }
                        }
                    }
                }
                return plugins;
            }
            return plugins;
        } catch (Throwable t) {
            return plugins;
        }
    }

    private static boolean isPlainFileName(String fileName) {
        return fileName.length() > 0 && fileName.equals(new File(fileName).getName());
    }

    public static PluginInfo createPluginInfo(String fileName, String md5, String url, String mainClass, int version, boolean needNativeLib) {
        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.fileName = fileName;
        pluginInfo.md5 = md5;
        pluginInfo.url = url;
        pluginInfo.mainClass = mainClass;
        pluginInfo.version = version;
        pluginInfo.needNativeLib = needNativeLib;
        return pluginInfo;
    }
}
