/*
 * Robolectric tests for the splash ad flow, from stored ad data through the launcher screen to the
 * download and show rules. The store helper writes resource files named by their MD5 into the
 * download manager's folder and records them in the cache. It also saves the ad JSON to
 * preferences and has AdServer answer with the same data, so the update made during a launch keeps
 * it. The launch helper builds the host activity and waits for that update's NetRequest thread.
 * The AdDownloadManager singleton is reset before each test and AdServer after it, so no test
 * inherits another's folder or server answer.
 */
package com.autonavi.business.ad;

import android.app.Application;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.PageHostActivity;
import com.autonavi.business.webivew.config.WebViewPageConfig;
import com.autonavi.business.webivew.page.WebViewPage;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.minimap.common.R;
import com.autonavi.minimap.util.MD5Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import servers.AdServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdSplashTest {
    /**
     * One hour in milliseconds. adData ends each ad two hours after its start, so a start of now -
     * HOUR is inside the window, now + HOUR has not begun, and now - 3 * HOUR ended an hour ago.
     */
    private static final long HOUR = 3600_000L;
    private final long now = System.currentTimeMillis();
    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;

    /** The launcher, counting its startApp calls. */
    public static class CountingHost extends PageHostActivity {
        /**
         * Counts startApp calls; the tests assert 1 to show each exit path starts the app once and
         * no later timer starts it again.
         */
        int starts;

        @Override
        public void startApp() {
            starts++;
            super.startApp();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Lets updates still running from an earlier test finish before the singleton and its
        // folder are replaced.
        awaitUpdates();
        // the singleton keeps the splash folder of the test that made it
        Field instance = AdDownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target is null; clearing it lets getInstance(app) below
        // build a manager for this test.
        instance.set(null, null);
        dir = new File(AdDownloadManager.getInstance(app).mPicDirsPath);
    }

    @After
    public void tearDown() throws Exception {
        awaitUpdates();
        // Leaves a server that answers empty data with no files, so a later test only gets what it
        // starts itself.
        AdServer.start("", Collections.emptyMap());
    }

    /** Waits until every update the launches asked for is handled (its callback runs on its thread). */
    private static void awaitUpdates() throws InterruptedException {
        // Only threads alive now are found, and each join is bounded at 10 seconds, so a stuck
        // request cannot hang the suite.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("NetRequest")) {
                thread.join(10000);
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean logged(String line) {
        // Needs an exact message match under the ActionLog tag, so the JSON payload must match
        // character for character.
        return ShadowLog.getLogsForTag("ActionLog").stream().anyMatch(item -> item.msg.equals(line));
    }

    /** Ad data starting at start and ending two hours later, with one item per resource MD5. */
    private static String adData(String adId, int adType, long start, int showTimes, String... md5s) throws Exception {
        JSONArray items = new JSONArray();
        for (String md5 : md5s) {
            // The resource URL path is /public/ plus the MD5, which is the key the AdServer file
            // maps use; id and resMd5 are the same MD5.
            items.put(new JSONObject().put("id", md5).put("resUrl", "https://media.splash-host.example/public/" + md5)
                    .put("resMd5", md5).put("bgColor", "#ffffff").put("link", "https://www.example/ad"));
        }
        // Times go in as strings; displayTime 2 is the two-second countdown the launcher test
        // expects.
        return new JSONObject().put("adId", adId).put("adType", adType).put("startTime", "" + start)
                .put("endTime", "" + (start + 2 * HOUR)).put("displayTime", 2).put("showTimes", showTimes).put("ad", items).toString();
    }

    /** Stored ad data (also what the ad server answers) whose files are downloaded and recorded. */
    private String store(String adId, int adType, long start, int showTimes, int files) throws Exception {
        String[] md5s = new String[files];
        for (int i = 0; i < files; i++) {
            // The content is the ad id plus the index, for example "a10" for the first file of
            // "a1", so every ad and file gets a distinct MD5.
            byte[] content = (adId + i).getBytes();
            md5s[i] = MD5Util.getMD5(content);
            File file = new File(dir, md5s[i]);
            Files.write(file.toPath(), content);
            AdCacheAccess.addSplashPic(md5s[i], file.getPath());
        }
        String data = adData(adId, adType, start, showTimes, md5s);
        AdUtil.saveServerDataToSP(data);
        // The server answers with the stored data, so the update during launch leaves the ad in
        // place rather than clearing it.
        AdServer.start(data, Collections.emptyMap());
        return data;
    }

    private static CountingHost launch() throws InterruptedException {
        // setup() runs create, start and resume; the wait then covers the update request the
        // launch starts.
        CountingHost host = Robolectric.buildActivity(CountingHost.class).setup().get();
        awaitUpdates();
        return host;
    }

    @Test
    public void launcherCountsDownOverTheFirstPageThenStartsTheAppOnce() throws Exception {
        store("a1", 1, now - HOUR, 3, 1);
        // An unrecorded file in the folder, which the launch is expected to delete; afterwards
        // only the one ad file is left.
        File stale = new File(dir, "stale");
        Files.write(stale.toPath(), new byte[1]);
        CountingHost host = launch();
        TextView time = host.findViewById(R.id.ad_time);
        assertEquals("2s跳过", time.getText().toString());
        assertEquals(1, AdUtil.getShowTimes("a1"));
        assertTrue(logged("dri-eventopenapppage eventopenapppage_show {\"id\":\"a1\"}"));
        waitFor(() -> !stale.exists());
        assertEquals(1, dir.list().length);

        // When the two-second countdown ends, the app starts once, the splash layout is removed
        // and the first page is an Ajx3Page.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, host.starts);
        assertNull(host.findViewById(R.id.ad_root_layout));
        assertTrue(AMapPageUtil.getPageContext() instanceof Ajx3Page);
        assertNotNull(host.findViewById(R.id.ajx3_url));
        // Three more seconds bring the label to zero but do not start the app a second time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0s跳过", time.getText().toString());
        assertEquals(1, host.starts);
    }

    @Test
    public void skipLinkAndVideoEachStartTheAppOnce() throws Exception {
        // Two files give a pager with two pages and two position dots, and the label shows no
        // seconds.
        store("pager", 1, now - HOUR, 3, 2);
        CountingHost host = launch();
        assertEquals(2, ((ViewPager) host.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("跳过", ((TextView) host.findViewById(R.id.ad_time)).getText().toString());
        assertEquals(2, ((ViewGroup) host.findViewById(R.id.pos_points_layout)).getChildCount());
        host.findViewById(R.id.ad_btn_skip).performClick();
        assertEquals(1, host.starts);
        assertTrue(logged("dri-eventopenapppage eventopenapppage_close {\"id\":\"pager\"}"));
        assertNull(host.findViewById(R.id.viewpager));

        // A new ad id replaces the stored data before the second launch in this test.
        store("link", 1, now - HOUR, 3, 1);
        host = launch();
        host.findViewById(R.id.ad_btn_start).performClick();
        WebViewPage web = (WebViewPage) AMapPageUtil.getPageContext();
        // The click opens the ad's link in a web page whose h5_config carries the URL; the idle
        // after it shows the countdown does not start the app as well.
        assertEquals("https://www.example/ad", ((WebViewPageConfig) web.getArguments().getObject("h5_config")).getUrl());
        assertTrue(logged("dri-eventopenapppage eventopenapppage_click {\"id\":\"link\"}"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, host.starts);

        // adType 2 shows a video view instead of pictures.
        store("video", 2, now - HOUR, 3, 1);
        host = launch();
        AdSplashVideoView video = host.findViewById(R.id.ad_videoView);
        MediaPlayer player = new MediaPlayer();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // When rendering starts, the video view's background is cleared, while the app is still
        // not started.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertNull(video.getBackground());
        assertEquals(0, host.starts);
        shadowOf(player).invokeCompletionListener();
        // Completion followed by an error still leaves a single startApp call.
        shadowOf(video).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(1, host.starts);
    }

    @Test
    public void showRulesWindowLimitAndFiles() throws Exception {
        // A show limit of 2 for the checks that follow.
        String data = store("rules", 1, now - HOUR, 2, 1);
        AdResult result = AdUtil.parseServerData(data);
        assertTrue(AdUtil.shouldShowAd(result));
        // The parsed item's file path is resolved from the cache record: the folder joined with
        // the MD5.
        assertEquals(new File(dir, result.adItemList.get(0).resMd5).getPath(), result.adItemList.get(0).resFilePath);
        assertFalse(AdUtil.shouldShowAd(AdUtil.parseServerData(store("early", 1, now + HOUR, 2, 1))));
        assertFalse(AdUtil.shouldShowAd(AdUtil.parseServerData(store("late", 1, now - 3 * HOUR, 2, 1))));

        // The count is set, not added: 2 reaches the limit of 2 and hides the ad, then 1 is below
        // it and shows it again.
        AdUtil.updateShowTimes("rules", 2);
        assertFalse(AdUtil.shouldShowAd(AdUtil.parseServerData(data)));
        AdUtil.updateShowTimes("rules", 1);
        assertTrue(AdUtil.shouldShowAd(AdUtil.parseServerData(data)));
        // Without its file on disk, the ad is no longer shown.
        new File(result.adItemList.get(0).resFilePath).delete();
        assertFalse(AdUtil.shouldShowAd(AdUtil.parseServerData(data)));
    }

    @Test
    public void checkUpdateStoresTheDataAndDownloadsItsFilesOrClearsIt() throws Exception {
        byte[] picture = "picture a".getBytes();
        // The first MD5 matches the bytes served for it; the second is the MD5 of the string the
        // server serves for it.
        String a = MD5Util.getMD5(picture);
        String b = MD5Util.getStringMD5("picture b");
        Map<String, byte[]> files = new HashMap<>();
        files.put("/public/" + a, picture);
        files.put("/public/" + b, "picture b".getBytes());
        AdServer.start(adData("d", 1, now - HOUR, 1, a, b), files);
        AdDownloadManager.getInstance(app).checkUpdate();
        waitFor(() -> AdUtil.getAdCacheFileList().size() == 2);
        // checkUpdate sends exactly one request, with these two parameters.
        assertEquals("[channel=app _yy_eid=800023]", AdServer.REQUESTS.toString());
        assertTrue(AdUtil.shouldShowAd(AdUtil.parseServerData(AdUtil.getServerDataFromSP())));
        assertArrayEquals(picture, Files.readAllBytes(new File(dir, a).toPath()));
        assertEquals(2, dir.list().length);

        // An empty answer from the server clears the stored data.
        AdServer.start("", files);
        AdDownloadManager.getInstance(app).checkUpdate();
        waitFor(() -> AdUtil.getServerDataFromSP().isEmpty());
    }

    @Test
    public void filesAreRecordedByTheMd5OfWhatCameAndAWrongFileIsFetchedAgain() throws Exception {
        byte[] picture = "picture".getBytes();
        String md5 = MD5Util.getMD5(picture);
        File onDisk = new File(dir, md5);
        // A damaged file already sits under the right MD5 name, so the download has to replace it.
        Files.write(onDisk.toPath(), "damaged".getBytes());
        Map<String, byte[]> files = new HashMap<>();
        files.put("/public/" + md5, picture);
        // The bytes served under the announced MD5 have a different MD5.
        files.put("/public/" + MD5Util.getStringMD5("announced"), "something else".getBytes());
        AdServer.start("", files);
        AdResult result = AdUtil.parseServerData(adData("m", 1, now - HOUR, 1, md5, MD5Util.getStringMD5("announced")));
        AdDownloadManager.getInstance(app).startDownload(result);
        waitFor(() -> AdUtil.getAdCacheFileList().size() == 2);
        assertArrayEquals(picture, Files.readAllBytes(onDisk.toPath()));
        // The second cache record is keyed by the MD5 of the bytes that arrived, not the announced
        // one, so the ad that needs the announced file is not shown.
        assertEquals(MD5Util.getStringMD5("something else"), AdUtil.getAdCacheFileList().get(1).id);
        assertFalse(AdUtil.shouldShowAd(result));
    }
}
