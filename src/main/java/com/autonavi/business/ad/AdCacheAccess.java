/*
 * Keeps the persisted index of downloaded splash files, a JSON array of {"id","file_path"} pairs
 * read through AdUtil.getAdCacheFileList, in step with the files in the splash directory on
 * external storage. Every writer rebuilds the whole array and passes the full string to
 * AdUtil.saveAllDownloadedRawAdFileCache, so each save replaces the previous index rather than
 * appending to it. updateSplashServerData stores or clears the raw server payload.
 * updateSplashPicsCache and clearSplashCache prune the index and the directory down to the MD5s
 * referenced by the current ad items, and addSplashPic records one verified or downloaded file.
 */
package com.autonavi.business.ad;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.autonavi.foundation.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdCacheAccess {

    /**
     * Returns the indexed paths whose files still exist, so entries for deleted files drop out.
     * Returns null when the index is null or empty, but an empty list when entries exist and none
     * of their files do.
     */
    public static ArrayList<String> getSplashCacheFileList() {
        ArrayList<AdCacheFile> mAdCacheFileList = AdUtil.getAdCacheFileList();
        if (mAdCacheFileList == null || mAdCacheFileList.size() <= 0) {
            return null;
        }
        ArrayList<String> mSplashCacheFileList = new ArrayList<>();
        for (AdCacheFile mAdCacheFile : mAdCacheFileList) {
            if (new File(mAdCacheFile.filePath).exists()) {
                mSplashCacheFileList.add(mAdCacheFile.filePath);
            }
        }
        return mSplashCacheFileList;
    }

    public static void updateSplashPicsCache(final List<AdItem> newEvents) {
        if (newEvents == null) {
            return;
        }

        ArrayList<AdCacheFile> mAdCacheFileList = AdUtil.getAdCacheFileList();
        // Maps id to path; if an id appears twice, the later entry overwrites the earlier one.
        HashMap<String, String> map = new HashMap<>();
        if (mAdCacheFileList != null) {
            for (AdCacheFile mAdCacheFile : mAdCacheFileList) {
                map.put(mAdCacheFile.id, mAdCacheFile.filePath);
            }
        }

        // Keeps only index entries whose id equals an item's resMd5, bgPicMd5 or btnBgPicMd5.
        // Example: index {A→/s/A, B→/s/B} and one item with resMd5 A and bgPicMd5 C gives
        // [{"id":"A","file_path":"/s/A"}]. B is dropped, and C is not added because no path is
        // known for it. An id referenced by two items is written twice.
        JSONArray mJsonArray = new JSONArray();
        for (AdItem mAdItem : newEvents) {
            try {
                // Unlike the two checks below, resMd5 is not tested for emptiness.
                if (map.containsKey(mAdItem.resMd5)) {
                    JSONObject mJsonObj = new JSONObject();
                    mJsonObj.put("id", mAdItem.resMd5);
                    mJsonObj.put("file_path", map.get(mAdItem.resMd5));
                    mJsonArray.put(mJsonObj);
                }
                if (!TextUtils.isEmpty(mAdItem.bgPicMd5) && map.containsKey(mAdItem.bgPicMd5)) {
                    JSONObject mJsonObj = new JSONObject();
                    mJsonObj.put("id", mAdItem.bgPicMd5);
                    mJsonObj.put("file_path", map.get(mAdItem.bgPicMd5));
                    mJsonArray.put(mJsonObj);
                }
                if (!TextUtils.isEmpty(mAdItem.btnBgPicMd5) && map.containsKey(mAdItem.btnBgPicMd5)) {
                    JSONObject mJsonObj = new JSONObject();
                    mJsonObj.put("id", mAdItem.btnBgPicMd5);
                    mJsonObj.put("file_path", map.get(mAdItem.btnBgPicMd5));
                    mJsonArray.put(mJsonObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Saved even when newEvents is empty, which leaves the index as an empty array.
        AdUtil.saveAllDownloadedRawAdFileCache(mJsonArray.toString());
    }

    /**
     * Upserts one entry: every existing entry with the same id gets the new path, and a new entry
     * is appended only when none matched. The full list is then written back.
     */
    public static void addSplashPic(String id, String filePath) {
        AdCacheFile mAdCacheFile = new AdCacheFile();
        mAdCacheFile.id = id;
        mAdCacheFile.filePath = filePath;

        boolean isRecorded = false;
        ArrayList<AdCacheFile> mAdCacheFileList = AdUtil.getAdCacheFileList();
        for (AdCacheFile adCacheFile : mAdCacheFileList) {
            if (adCacheFile.id.equals(mAdCacheFile.id)) {
                adCacheFile.filePath = mAdCacheFile.filePath;
                isRecorded = true;
            }
        }
        if (!isRecorded) {
            mAdCacheFileList.add(mAdCacheFile);
        }

        JSONArray mJsonArray = new JSONArray();
        for (AdCacheFile cacheFile : mAdCacheFileList) {
            mJsonArray.put(cacheFile.toJSONObject());
        }
        AdUtil.saveAllDownloadedRawAdFileCache(mJsonArray.toString());
    }

    /**
     * Returns null without touching stored data when the context is null or the data is empty. A
     * payload that fails to parse, or that has no item list, clears the stored ad data. Otherwise
     * the raw string is saved for AdManager.checkNeedShowAdSplash to read on the next launch.
     */
    public static AdResult updateSplashServerData(Context mContext, String serverData) {
        if (mContext == null || TextUtils.isEmpty(serverData)) {
            return null;
        }
        AdResult mAdResult = AdUtil.parseServerData(serverData);
        if (mAdResult == null) {
            AdUtil.clearAdData();
            return null;
        } else if (mAdResult.adItemList == null) {
            AdUtil.clearAdData();
            return null;
        } else {
            AdUtil.saveServerDataToSP(serverData);
        }
        return mAdResult;
    }

    public static void clearSplashCache(Context mContext, final List<AdItem> newEvents) {
        String mExternalStorage = Environment.getExternalStorageState();
        // Nothing is deleted unless external storage is mounted.
        if (!mExternalStorage.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        final String picDirPath = FileUtil.getExternalStroragePath(mContext);
        if (TextUtils.isEmpty(picDirPath)) {
            return;
        }

        final File mDirFile = new File(picDirPath, AdDownloadManager.SPLASH_FILE_PATH);
        if (!mDirFile.exists()) {
            return;
        }
        // A plain file sitting at the directory's path is deleted, and nothing else is done on
        // this call.
        if (!mDirFile.isDirectory()) {
            mDirFile.delete();
            return;
        }
        // Deletion runs off the calling thread, which only starts the thread and returns.
        // newEvents is read later from that thread, so the caller should not change the list
        // meanwhile.
        Thread mThread = new Thread("SplashCacheAccessThread") {

            @Override
            public final void run() {
                super.run();
                File[] mFiles = mDirFile.listFiles();
                if (mFiles == null || mFiles.length <= 0) {
                    return;
                }
                // A file survives only if its name equals some item's resMd5, non-empty bgPicMd5
                // or non-empty btnBgPicMd5. Example: with one item having resMd5 "a" and bgPicMd5
                // "b", files "a" and "b" are kept and "c" is deleted.
                for (File file : mFiles) {
                    boolean isToDelete = true;
                    for (AdItem mAdItem : newEvents) {
                        if (file.getName().equals(mAdItem.resMd5)) {
                            isToDelete = false;
                            break;
                        }
                        if (!TextUtils.isEmpty(mAdItem.bgPicMd5) && file.getName().equals(mAdItem.bgPicMd5)) {
                            isToDelete = false;
                            break;
                        }
                        if (!TextUtils.isEmpty(mAdItem.btnBgPicMd5) && file.getName().equals(mAdItem.btnBgPicMd5)) {
                            isToDelete = false;
                            break;
                        }
                    }
                    if (isToDelete) {
                        file.delete();
                    }
                }
            }
        };
        mThread.start();
    }
}
