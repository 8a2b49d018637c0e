/*
 * Persists and evaluates splash ad data in the yy_sp_ad preference store. Server JSON is stored as
 * a string and parsed by parseServerData into an AdResult with AdItem entries. shouldShowAd checks
 * that result against the time window, a stored show counter and the recorded list of downloaded
 * files, and uses that list to fill in each item's local file paths. getLocalFileMD5 computes a
 * file's lower-case hex MD5.
 */
package com.autonavi.business.ad;

import android.text.TextUtils;

import com.autonavi.foundation.utils.MapSharePreference;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启屏广告工具类
 */
public class AdUtil {
    private static final String SP_AD_NAME = "yy_sp_ad";

    private static final String SP_AD_KEY_DATA = "yy_sp_key_data";
    private static final String SP_AD_KEY_SHOW_TIMES = "yy_sp_key_show_times";

    private static final String SP_AD_KEY_FILE_CACHE = "yy_sp_key_file_cache";


    public static final String TAG = "AdUtil";

    // 告诉AJX当前是否有开屏广告
    public static void saveAdShowSpForAjx(boolean showAd) {
        MapSharePreference sp = new MapSharePreference("_native");
        sp.putStringValue("_guideview_show", showAd ? "1" : "0");
    }

    public static void saveServerDataToSP(String content) {
        // Empty content is ignored, so an empty response never overwrites the stored data.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        MapSharePreference adSp = new MapSharePreference(SP_AD_NAME);
        adSp.putStringValue(SP_AD_KEY_DATA, content);
    }

    private static final String SP_AD_KEY_ID = "ad_id";
    private static final String SP_AD_KEY_TIMES = "ad_times";
    // 清理数据
    public static void clearAdData() {
        MapSharePreference adSp = new MapSharePreference(SP_AD_NAME);
        // Removes every key in the ad store, including the show counter and the file cache list,
        // not only the server data.
        adSp.clear();
        adSp.commit();
    }

    /**
     * Stores a single {ad_id, ad_times} record, so recording times for a new ad replaces the
     * counter of the previous one.
     */
    public static void updateShowTimes(String adId, int times) {

        try {
            JSONObject js = new JSONObject();
            js.put(SP_AD_KEY_ID, adId);
            js.put(SP_AD_KEY_TIMES, times);
            MapSharePreference adSp = new MapSharePreference(SP_AD_NAME);
            adSp.putStringValue(SP_AD_KEY_SHOW_TIMES, js.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored count only when the record belongs to adId; a missing record, another id
     * or unreadable JSON yields 0. With a record for ad A with times 2, asking for A gives 2 and
     * asking for B gives 0.
     */
    public static int getShowTimes(String adId) {
        MapSharePreference adSp = new MapSharePreference(SP_AD_NAME);
        String json =  adSp.getStringValue(SP_AD_KEY_SHOW_TIMES, "");
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        try {
            JSONObject js = new JSONObject(json);
            String id = js.optString(SP_AD_KEY_ID);
            int times = js.optInt(SP_AD_KEY_TIMES);
            if (adId.equals(id)) {
                return times;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getServerDataFromSP() {
        MapSharePreference adSp = new MapSharePreference(SP_AD_NAME);
        return adSp.getStringValue(SP_AD_KEY_DATA, "");
    }

    // 从sharedPreference中读取缓存下来的文件路径
    private static String readAllDownloadedRawAdFileCache() {
        MapSharePreference adSp = new MapSharePreference(SP_AD_NAME);
        return adSp.getStringValue(SP_AD_KEY_FILE_CACHE, "");
    }

    public static void saveAllDownloadedRawAdFileCache(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        MapSharePreference adSp = new MapSharePreference(SP_AD_NAME);
        adSp.putStringValue(SP_AD_KEY_FILE_CACHE, content);
    }

    /**
     * Expects a JSON array of objects with id and file_path, and keeps only entries whose file
     * still exists on disk. An unparsable string gives an empty list.
     */
    private static ArrayList<AdCacheFile> parseCacheFiles(String json) {
        ArrayList<AdCacheFile> result = new ArrayList<>();

        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray files = new JSONArray(json);
                for (int i = 0; i < files.length(); i++) {
                    JSONObject item = files.optJSONObject(i);
                    AdCacheFile file = new AdCacheFile();
                    file.id = item.optString("id");
                    file.filePath = item.optString("file_path");
                    if (new File(file.filePath).exists()) {
                        result.add(file);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static ArrayList<AdCacheFile> getAdCacheFileList() {
        String cacheJson = readAllDownloadedRawAdFileCache();
        return parseCacheFiles(cacheJson);
    }

    /**
     * Decides whether the ad may be shown and, as a side effect, fills resFilePath, bgPicFilePath
     * and btnBgPicFilePath on the items.
     */
    public static boolean shouldShowAd(AdResult result) {
        if (result == null) {
            return false;
        }
        String start = result.startTime;
        String end = result.endTime;
        // Times are epoch milliseconds as decimal strings, and a non-numeric value makes
        // Long.parseLong throw out of this method. The current time must be strictly after the
        // start and strictly before the end.
        Date startTime = new Date(Long.parseLong(start));
        Date endTime = new Date(Long.parseLong(end));
        Date curTime = new Date();
        if (curTime.before(endTime) && curTime.after(startTime)) {
            //在展示时间段内
        } else {
            //不在展示时间段内
            return false;
        }

        int shownTimes = getShowTimes(result.adId);
        int maxShowTimes = result.showTimes;
        // A showTimes of 0, which is what a missing field parses to, means the ad is never shown.
        if (shownTimes >= maxShowTimes) {
            return false;
        }

        // 解析成一个map
        String cacheJson = readAllDownloadedRawAdFileCache();
        ArrayList<AdCacheFile> fileCaches = parseCacheFiles(cacheJson);
        if (fileCaches != null && fileCaches.size() > 0) {
            // Cache ids become the map keys and are looked up with the item MD5s, so a match needs
            // the cache id to equal the MD5. With duplicate ids, the later entry wins.
            Map<String, String> map = new HashMap<>();
            for (AdCacheFile adCacheFile : fileCaches) {
                map.put(adCacheFile.id, adCacheFile.filePath);
            }

            // 遍历资源列表
            List<AdItem> adItemList = result.adItemList;
            for (AdItem adItem : adItemList) {
                // 如果有资源, 但是找不到下载的文件, return false
                try {
                    // Each asset that has both a URL and an MD5 must be present in the cache,
                    // otherwise the ad is rejected. Assets lacking either are skipped, and an
                    // exception for one item is printed before the loop moves on.
                    if (!TextUtils.isEmpty(adItem.resUrl) && !TextUtils.isEmpty(adItem.resMd5)) {
                        // 尝试找到
                        if (map.containsKey(adItem.resMd5)) {
                            adItem.resFilePath = map.get(adItem.resMd5);
                        } else {
                            return false;
                        }
                    }
                    if (!TextUtils.isEmpty(adItem.bgPicUrl) && !TextUtils.isEmpty(adItem.bgPicMd5)) {
                        // 尝试找到
                        if (map.containsKey(adItem.bgPicMd5)) {
                            adItem.bgPicFilePath = map.get(adItem.bgPicMd5);
                        } else {
                            return false;
                        }
                    }
                    if (!TextUtils.isEmpty(adItem.btnBgPicUrl) && !TextUtils.isEmpty(adItem.btnBgPicMd5)) {
                        // 尝试找到
                        if (map.containsKey(adItem.btnBgPicMd5)) {
                            adItem.btnBgPicFilePath = map.get(adItem.btnBgPicMd5);
                        } else {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached only when every required asset resolved. An empty cache list rejects the ad
            // even if no item needs a file.
            return true;
        }
        return false;
    }

    /**
     * Returns null for empty or "null" content, for JSON without a non-empty ad array, and on any
     * parse exception, including an array element that is not an object.
     */
    public static AdResult parseServerData(String content) {
        if (TextUtils.isEmpty(content) || "null".equals(content)) {
            return null;
        }
        try {
            JSONObject response = new JSONObject(content);
            AdResult result = new AdResult();
            result.adId = response.optString("adId");
            result.adType = response.optInt("adType");
            result.startTime = response.optString("startTime");
            result.endTime = response.optString("endTime");
            result.displayTime = response.optInt("displayTime");
            result.showTimes = response.optInt("showTimes");
            List<AdItem> items = new ArrayList<>();
            JSONArray ads = response.optJSONArray("ad");
            if (ads != null && ads.length() > 0) {
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject ad = ads.optJSONObject(i);
                    // Each item carries the parent adId. The JSON keys bgUrl, bgMd5, btnUrl,
                    // btnMd5 and link fill differently named fields.
                    AdItem item = new AdItem(result.adId);
                    item.id = ad.optString("id");
                    item.resUrl = optNullStr(ad.optString("resUrl"));
                    item.resMd5 = optNullStr(ad.optString("resMd5"));
                    item.bgColor = optNullStr(ad.optString("bgColor"));
                    item.bgPicUrl = optNullStr(ad.optString("bgUrl"));
                    item.bgPicMd5 = optNullStr(ad.optString("bgMd5"));
                    item.titleStr = optNullStr(ad.optString("title"));
                    item.titleColor = optNullStr(ad.optString("titleColor"));
                    item.buttonStr = optNullStr(ad.optString("button"));
                    item.btnTextColor = optNullStr(ad.optString("btnTextColor"));
                    item.btnBgColor = optNullStr(ad.optString("btnBgColor"));
                    item.btnBgPicUrl = optNullStr(ad.optString("btnUrl"));
                    item.btnBgPicMd5 = optNullStr(ad.optString("btnMd5"));
                    item.adLink = optNullStr(ad.optString("link"));
                    items.add(item);
                }
            } else {
                return null;
            }
            result.adItemList = items;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * optString returns an empty string for absent keys. Both that and any casing of "null" become
     * Java null, so callers can test with TextUtils.isEmpty.
     */
    private static String optNullStr(String origin) {
        if (TextUtils.isEmpty(origin)) {
            return null;
        }
        if ("null".equals(origin.toLowerCase())) {
            return null;
        }
        return origin;
    }

    public static boolean isShowSplash;

    /**
     * 获取文件的MD5
     */
    public final static String getLocalFileMD5(final File f) {
        String value = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
            fis.close();
            byte[] b = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed, so -1 becomes 255 and prints ff. Values below 16 get a leading
                // zero, so 10 prints 0a.
                int i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(i));
            }
            value = sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closes the stream again in case reading failed before the earlier close.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        return value;
    }
}
