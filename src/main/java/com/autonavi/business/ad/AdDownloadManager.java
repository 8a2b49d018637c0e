/*
 * Fetches the splash ad configuration from the server and downloads each asset it references into
 * a splash directory on external storage, using the asset's MD5 as the file name. checkUpdate
 * posts the request, and a successful response's data passes through
 * AdCacheAccess.updateSplashServerData and then startDownload. startDownload runs
 * checkBeforeDownload for every asset: indexed or in-flight assets are skipped, an unindexed file
 * on disk is reused if its MD5 matches, and anything else is downloaded to "<md5>.tmp".
 * DownPicListener renames the temporary file when the download completes and records it through
 * AdCacheAccess.addSplashPic. downloadingList is the state shared between checkBeforeDownload and
 * these callbacks.
 */
package com.autonavi.business.ad;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.business.ajx3.network.NetRequest;
import com.autonavi.common.filedownload.DownloadCallback;
import com.autonavi.common.filedownload.DownloadRequest;
import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.response.HttpResponse;
import com.autonavi.foundation.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDownloadManager {
    /**
     * The leading slash is harmless: File(parent, child) still resolves this under the storage
     * path.
     */
    public static final String SPLASH_FILE_PATH = "/xiakexing/splash";
    /**
     * Suffix of the file a download writes to before it is renamed to the bare MD5.
     */
    public static final String TMP_EXTENTION = ".tmp";
    private static volatile AdDownloadManager instance = null;
    /**
     * Absolute path of the splash directory, or null when no external storage path was available.
     * When it is null, startDownload does nothing.
     */
    public String mPicDirsPath;
    /**
     * Absolute temp-file paths of downloads that have started but not yet finished or failed.
     * Added in checkBeforeDownload and removed in DownPicListener's onFinish and onError.
     */
    private HashSet<String> downloadingList;

    private static final Object syncObject = new Object();

    /**
     * The context matters only on the first call, which fixes the directory; contexts passed later
     * are ignored.
     */
    public static synchronized AdDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (syncObject) {
                if (instance == null) {
                    instance = new AdDownloadManager(context);
                }
            }
        }
        return instance;
    }

    private AdDownloadManager(Context context) {
        downloadingList = new HashSet<>();

        // The directory is created once, when the singleton is built.
        String sdcardPath = FileUtil.getExternalStroragePath(context);
        if (sdcardPath != null) {
            File mDirsPath = new File(sdcardPath, SPLASH_FILE_PATH);
            if (!mDirsPath.exists()) {
                mDirsPath.mkdirs();
            }
            mPicDirsPath = mDirsPath.getAbsolutePath();
        } else {
            mPicDirsPath = null;
        }
    }

    /**
     * Posts with empty parameters plus a list of two header names; the reply arrives
     * asynchronously. Only status 200 with JSON "code" 1 goes further: non-empty "data" is stored
     * and its downloads start, while empty "data" clears the stored ad data. Other statuses and
     * parse exceptions are ignored, so the previously stored data stays in place.
     */
    public void checkUpdate() {
        HashMap<String, Object> mParams = new HashMap<>();
        ArrayList<String> mHeader = new ArrayList<>();
        mHeader.add("channel");
        mHeader.add("_yy_eid");

        NetRequest request = new NetRequest(AMapAppGlobal.getApplication());
        request.nativeHttpPost("https://api.splash-host.example/api/v1/ops/res/getOpenScreen", mParams, mHeader, new NetRequest.NativeNetRequestCallback() {
            @Override
            public void callback(int statusCode, int what, String responseString, String errorString) {
                if (statusCode == 200) {
                    if (!TextUtils.isEmpty(responseString)) {
                        try {
                            JSONObject object = new JSONObject(responseString);
                            if (object.optInt("code") == 1) {
                                String data = object.optString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    // result is null if the data failed to parse, and
                                    // startDownload returns early on null.
                                    AdResult result = AdCacheAccess.updateSplashServerData(AMapAppGlobal.getApplication(), data);
                                    startDownload(result);
                                } else {
                                    AdUtil.clearAdData();
                                }
                            }
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Needs a storage directory and a non-null result. adItemList is iterated without a null
     * check, and updateSplashServerData never returns a result whose list is null.
     */
    public void startDownload(AdResult adResult) {
        if (mPicDirsPath == null) {
            return;
        }
        if (adResult == null) {
            return;
        }
        // The cache list is read once; downloads started during this loop are caught by the
        // downloadingList check instead.
        ArrayList<String> mAdCacheFileList = AdCacheAccess.getSplashCacheFileList();

        // An asset is fetched only when both its URL and its MD5 are non-empty, so one item can
        // start up to three downloads. An exception on one item does not stop the others.
        for (AdItem adItem : adResult.adItemList) {
            try {
                if (!TextUtils.isEmpty(adItem.resUrl) && !TextUtils.isEmpty(adItem.resMd5)) {
                    checkBeforeDownload(mAdCacheFileList, adItem.resUrl, adItem.resMd5);
                }

                if (!TextUtils.isEmpty(adItem.bgPicUrl) && !TextUtils.isEmpty(adItem.bgPicMd5)) {
                    checkBeforeDownload(mAdCacheFileList, adItem.bgPicUrl, adItem.bgPicMd5);
                }

                if (!TextUtils.isEmpty(adItem.btnBgPicUrl) && !TextUtils.isEmpty(adItem.btnBgPicMd5)) {
                    checkBeforeDownload(mAdCacheFileList, adItem.btnBgPicUrl, adItem.btnBgPicMd5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Decides, for one asset, whether to skip it, index an existing file, or download it. The MD5
     * comes from server data and names both the final file and its temp file.
     */
    private void checkBeforeDownload(ArrayList<String> mAdCacheFileList, String url, String md5) {
        File tmpFile = new File(mPicDirsPath, md5 + TMP_EXTENTION);
        File splashPicFile = new File(mPicDirsPath, md5);
        // A server MD5 such as "../x" would resolve outside the directory, and such names are
        // rejected before any file is touched.
        if (!isInsidePicDir(tmpFile) || !isInsidePicDir(splashPicFile)) {
            return;
        }
        String downloadingListFileKey = tmpFile.getAbsolutePath();
        String cacheFileKey = splashPicFile.getAbsolutePath();

        // 是否已在缓存列表中
        boolean isInCacheList = false;
        if (mAdCacheFileList != null) {
            if (mAdCacheFileList.contains(cacheFileKey)) {
                isInCacheList = true;
            }
        }
        // 是否正在下载
        boolean isDownloading = false;
        if (downloadingList != null) {
            if (downloadingList.contains(downloadingListFileKey)) {
                isDownloading = true;
            }
        }

        // The asset is already indexed, or its download is still running.
        if (isInCacheList || isDownloading) {
            return;
        }
        // The file exists but is not indexed, so its content is hashed. The hash is compared with
        // equals, so an MD5 differing only in letter case counts as a mismatch: the file is
        // deleted and downloaded again.
        if (splashPicFile.exists()) {
            // 判断md5是否一致
            String fileMd5 = AdUtil.getLocalFileMD5(splashPicFile);
            if (fileMd5.equals(md5)) {
                AdCacheAccess.addSplashPic(md5, splashPicFile.getAbsolutePath());
                return;
            } else {
                splashPicFile.delete();
            }
        }
        // Any leftover partial temp file is removed so the new download starts from nothing.
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        // Marked as in flight before the request starts, so a later startDownload call skips it
        // until a callback removes the mark.
        downloadingList.add(downloadingListFileKey);

        // The request is built with the temp path, and onFinish expects the downloaded content at
        // that path.
        DownloadRequest mDownloadRequest = new DownloadRequest(downloadingListFileKey);
        mDownloadRequest.setUrl(url);
        // cancel is called with the same request right before download is started.
        HttpService.getInstance().cancel(mDownloadRequest);
        HttpService.getInstance().download(mDownloadRequest, new DownPicListener(downloadingListFileKey, cacheFileKey, md5));
    }

    /**
     * True only when the file's canonical path lies strictly below the directory's canonical path.
     * Example: with base /sd/xiakexing/splash, the path /sd/xiakexing/splashX/a fails because the
     * prefix must include the separator, and the directory itself also fails. An IOException gives
     * false.
     */
    private boolean isInsidePicDir(File file) {
        try {
            String base = new File(mPicDirsPath).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a sample server payload. adId is epoch seconds; startTime and endTime are epoch
     * milliseconds as strings, 5 minutes in the past and 24 hours ahead. Types 1 to 4 pick a
     * builder, type 2 raises displayTime to 30, and any other type returns null.
     */
    @SuppressWarnings("unused")
    private static String mockServerData(int adType) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("adId", System.currentTimeMillis() / 1000 + "");
        jsonObject.put("startTime", (System.currentTimeMillis() - 60 * 1000 * 5) + "");
        jsonObject.put("endTime", (System.currentTimeMillis() + 1000 * 60 * 60 * 24) + "");
        jsonObject.put("displayTime", 3);
        jsonObject.put("showTimes", 3);

        switch (adType) {
            case 1:
                jsonObject.put("adType", 1);
                return mockSingleData(jsonObject);
            case 2:
                jsonObject.put("adType", 2);
                jsonObject.put("displayTime", 30);
                return mockMutiSplashData(jsonObject);
            case 3:
                jsonObject.put("adType", 3);
                return mockVideoSplashData(jsonObject);
            case 4:
                jsonObject.put("adType", 4);
                return mockGifSplashData(jsonObject);
            default:
                return null;
        }
    }

    /**
     * One item that has resource, background and button assets.
     */
    private static String mockSingleData(JSONObject rootJson) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("resUrl", "http://p1.img.cctvpic.com/photoworkspace/contentimg/2019/03/01/2019030120014214351.jpg");
        jsonObject.put("resMd5", "8a68ff5f70e8d8c21f9f4762dd388287");
        jsonObject.put("bgColor", "#ffffff");
        jsonObject.put("bgUrl", "https://media.splash-host.example/public/459f7576f90f47e388de4dbd86fd3c6b.jpg");
        jsonObject.put("bgMd5", "1f81663388f5aa889655540947e31275");
        jsonObject.put("title", "习近平在中青年干部培训班开班式上发表讲话");
        jsonObject.put("titleColor", "#ff0000");
        jsonObject.put("button", "点击查看详情");
        jsonObject.put("btnTextColor", "#ffffff");
        jsonObject.put("btnBgColor", "#0091ff");
        jsonObject.put("btnUrl", "https://media.splash-host.example/public/527e78e753c54963b96fc16e67deac3e.jpg");
        jsonObject.put("btnMd5", "8f6047b0e85740108b4f3be2bb5c5174");
        jsonObject.put("link", "http://news.cctv.com/2019/03/01/ARTI29cI8JSrO4SRrdiuzbiL190301.shtml");
        jsonArray.put(jsonObject);
        rootJson.put("ad", jsonArray);
        return rootJson.toString();
    }

    /**
     * Four items in the order: shared sample item, item without button, shared sample item again,
     * item with button. Several items reference the same MD5s.
     */
    private static String mockMutiSplashData(JSONObject rootJson) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(mockAdItemJsonData());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("resUrl", "http://p1.img.cctvpic.com/photoworkspace/contentimg/2019/03/01/2019030120014214351.jpg");
        jsonObject.put("resMd5", "8a68ff5f70e8d8c21f9f4762dd388287");
        jsonObject.put("bgColor", "#ffffff");
        jsonObject.put("bgUrl", "https://media.splash-host.example/public/459f7576f90f47e388de4dbd86fd3c6b.jpg");
        jsonObject.put("bgMd5", "1f81663388f5aa889655540947e31275");
        jsonObject.put("title", "习近平在中青年干部培训班开班式上发表讲话");
        jsonObject.put("titleColor", "#ff0000");
        jsonObject.put("link", "http://news.cctv.com/2019/03/01/ARTI29cI8JSrO4SRrdiuzbiL190301.shtml");
        jsonArray.put(jsonObject);
        jsonArray.put(mockAdItemJsonData());
        JSONObject thirdItem = new JSONObject();
        thirdItem.put("resUrl", "http://p1.img.cctvpic.com/photoworkspace/contentimg/2019/03/01/2019030120014214351.jpg");
        thirdItem.put("resMd5", "8a68ff5f70e8d8c21f9f4762dd388287");
        thirdItem.put("bgColor", "#ffffff");
        thirdItem.put("bgUrl", "https://media.splash-host.example/public/459f7576f90f47e388de4dbd86fd3c6b.jpg");
        thirdItem.put("bgMd5", "1f81663388f5aa889655540947e31275");
        thirdItem.put("title", "习近平在中青年干部培训班开班式上发表讲话");
        thirdItem.put("titleColor", "#ff0000");
        thirdItem.put("button", "点击查看详情");
        thirdItem.put("btnTextColor", "#ffffff");
        thirdItem.put("btnBgColor", "#0091ff");
        thirdItem.put("btnUrl", "https://media.splash-host.example/public/527e78e753c54963b96fc16e67deac3e.jpg");
        thirdItem.put("btnMd5", "8f6047b0e85740108b4f3be2bb5c5174");
        thirdItem.put("link", "http://news.cctv.com/2019/03/01/ARTI29cI8JSrO4SRrdiuzbiL190301.shtml");
        jsonArray.put(thirdItem);
        rootJson.put("ad", jsonArray);
        return rootJson.toString();
    }

    /**
     * A sample item with resource and background assets but no button fields.
     */
    private static JSONObject mockAdItemJsonData() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("resUrl", "https://media.splash-host.example/public/527e78e753c54963b96fc16e67deac3e.jpg");
        jsonObject.put("resMd5", "8f6047b0e85740108b4f3be2bb5c5174");
        jsonObject.put("bgColor", "#ffffff");
        jsonObject.put("bgUrl", "https://media.splash-host.example/public/459f7576f90f47e388de4dbd86fd3c6b.jpg");
        jsonObject.put("bgMd5", "1f81663388f5aa889655540947e31275");
        jsonObject.put("title", "过去6年全国两会习近平36次下团组，长图回顾");
        jsonObject.put("titleColor", "#ff0000");
        jsonObject.put("link", "http://news.cctv.com/2019/03/01/ARTI29cI8JSrO4SRrdiuzbiL190301.shtml");
        return jsonObject;
    }

    /**
     * One item whose resource is a video file.
     */
    private static String mockVideoSplashData(JSONObject rootJson) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", "12");
        jsonObject.put("resUrl", "http://203.0.113.13:8888/download/test.mp4");
        jsonObject.put("resMd5", "a000c78ca5776904f7a3d92c68170a8c");
        jsonObject.put("bgColor", "#ffffff");
        jsonObject.put("bgUrl", "https://media.splash-host.example/public/459f7576f90f47e388de4dbd86fd3c6b.jpg");
        jsonObject.put("bgMd5", "1f81663388f5aa889655540947e31275");
        jsonObject.put("title", "习近平在中青年干部培训班开班式上发表讲话");
        jsonObject.put("titleColor", "#ff0000");
        jsonObject.put("button", "点击查看详情");
        jsonObject.put("btnTextColor", "#ffffff");
        jsonObject.put("btnBgColor", "#0091ff");
        jsonObject.put("btnUrl", "https://media.splash-host.example/public/527e78e753c54963b96fc16e67deac3e.jpg");
        jsonObject.put("btnMd5", "8f6047b0e85740108b4f3be2bb5c5174");
        jsonObject.put("link", "http://news.cctv.com/2019/03/01/ARTI29cI8JSrO4SRrdiuzbiL190301.shtml");
        jsonArray.put(jsonObject);
        rootJson.put("ad", jsonArray);
        return rootJson.toString();
    }

    /**
     * The root object is returned without any "ad" array.
     */
    private static String mockGifSplashData(JSONObject rootJson) throws JSONException {
        return rootJson.toString();
    }

    /**
     * A non-static inner class, so its callbacks can update the enclosing manager's
     * downloadingList.
     */
    class DownPicListener implements DownloadCallback {
        String tmpFilePath;
        String fullFilePath;
        String md5;

        public DownPicListener(String tmpFilePath, String fullFilePath, String md5) {
            this.tmpFilePath = tmpFilePath;
            this.fullFilePath = fullFilePath;
            this.md5 = md5;
        }

        @Override
        public void onStart(long contentLength, Map<String, List<String>> headerMap, int identity) {

        }

        @Override
        public void onProgressUpdate(long rate, long total) {
        }

        @Override
        public void onFinish(HttpResponse response) {
            // The in-flight mark is cleared first, so the asset can be requested again even if the
            // steps below fail.
            downloadingList.remove(tmpFilePath);
            File tmpFile = new File(tmpFilePath);
            if (tmpFile.exists()) {
                // rename
                File splashPicFile = new File(fullFilePath);
                if (tmpFile.getAbsolutePath().equals(fullFilePath)) {

                } else {
                    if (splashPicFile.exists()) {
                        splashPicFile.delete();
                    }
                    tmpFile.renameTo(splashPicFile);
                }
                if (splashPicFile.exists()) {
                    // The index id is the MD5 of the downloaded content, computed here from the
                    // file.
                    String fileMd5 = AdUtil.getLocalFileMD5(splashPicFile);
                    AdCacheAccess.addSplashPic(fileMd5, splashPicFile.getAbsolutePath());
                }
            }
        }

        @Override
        public void onError(int error, int statusCode) {
            // Only the in-flight mark is cleared; checkBeforeDownload deletes a leftover temp file
            // on the next attempt.
            downloadingList.remove(tmpFilePath);
        }
    }
}
