/*
 * Tests the plugin host against two local servers: PluginServer serves a plugin config and apk
 * bytes and records download requests, and LocationServer's tunnel records reported events.
 * Helpers build a zip-format plugin, list its name, MD5, URL, main class and version in a config
 * array, optionally write it into the plugin directory, and fake connection type and free disk
 * space through Robolectric shadows. start() runs the controller and waits until it has set its
 * plugin group and its handler has run every task posted before a marker. Tests then inspect the
 * ready plugins, pending downloads and download queue.
 */
package com.amap.location.icecream;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.location.icecream.util.PluginFiles;
import com.amap.location.icecream.util.PluginPaths;
import com.autonavi.minimap.util.MD5Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import servers.LocationServer;
import servers.PluginServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IcecreamControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps file names to the bytes PluginServer serves; a plugin listed in the config but absent
     * here cannot be downloaded.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Config entries in the order plugin() was called, which tests index into, e.g.
     * getJSONObject(1) is the second plugin made.
     */
    private final JSONArray plugins = new JSONArray();
    private final IcecreamController controller = new IcecreamController();

    @Before
    public void setUp() throws Exception {
        LocationServer.start();
        PluginServer.start();
        PluginServer.requests.clear();
        LocationServer.tunnel.clear();
    }

    /** A plugin file (an apk is a zip) and its entry in the config. */
    private byte[] plugin(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            // The dex entry holds the plugin name, so every plugin's bytes, and with them its MD5,
            // differ.
            zip.write(name.getBytes("UTF-8"));
        }
        files.put(name + "_1.apk", bytes.toByteArray());
        // The md value is the MD5 of exactly the bytes served, which later assertions check local
        // and downloaded files against.
        plugins.put(new JSONObject().put("n", name + "_1.apk").put("md", MD5Util.getMD5(bytes.toByteArray()))
                .put("url", "https://plugins.example/icecream/" + name + "_1.apk").put("mc", "com.amap.icecream." + name + ".Main").put("v", 1));
        return bytes.toByteArray();
    }

    private JSONObject config() throws Exception {
        JSONObject config = new JSONObject().put("icecream", new JSONObject().put("pa", plugins));
        // Passes the current files map to the server on every call, so clearing it beforehand
        // makes every download fail.
        PluginServer.serve(config, files);
        return config;
    }

    private File local(String fileName, byte[] content) throws Exception {
        File file = new File(PluginPaths.getPluginDir(app), fileName);
        // Parent directories are created because the plugin directory may not exist yet in a fresh
        // test.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    private void network(int type, long freeMb) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // Converts megabytes to StatFs blocks; the tests show 100 MB free blocks downloads while
        // 101 MB allows them.
        int blocks = (int) (freeMb * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(app.getFilesDir(), blocks, blocks, blocks);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 200 times 50 ms, ten seconds, then checks once more so a condition that
        // never holds fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the host and waits until it has read the config and begun its downloads. */
    private void start(JSONObject config) throws Exception {
        // Cleared so the wait below sees the group set by this start, not by an earlier one.
        controller.pluginGroup = null;
        controller.start(app, config);
        await(() -> controller.pluginGroup != null);
        CountDownLatch done = new CountDownLatch(1);
        // The handler runs posted tasks in order, so once this marker runs every task the start
        // posted before it has run.
        controller.handler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void keepsPluginsMatchingTheirMd5AndDownloadsTheMissingOnes() throws Exception {
        File kept = local("gps_1.apk", plugin("gps"));
        // gps is stored with matching bytes, wifi with wrong bytes, cell not at all, and old_1 is
        // not in the config.
        File broken = local("wifi_1.apk", new byte[] {1, 2, 3});
        plugin("wifi");
        plugin("cell");
        File stray = local("old_1.apk", new byte[] {4});
        network(ConnectivityManager.TYPE_WIFI, 200);

        start(config());
        // Two downloads are expected, the broken wifi and the missing cell, and a null current
        // task means the queue is idle.
        await(() -> PluginServer.requests.size() == 2 && controller.downloadQueue.currentTask == null);
        // The matching file stays, while a file the config does not list is deleted.
        assertTrue(kept.exists() && !stray.exists());
        assertTrue(PluginPaths.checkMd5(broken, plugins.getJSONObject(1).getString("md")));
        assertTrue(PluginPaths.checkMd5(new File(PluginPaths.getPluginDir(app), "cell_1.apk"), plugins.getJSONObject(2).getString("md")));
        // Only gps counts as ready on this start; the downloaded plugins show up on the next
        // start.
        assertEquals(1, controller.readyPlugins.size());
        // DexClassLoader cannot load the plugin under Robolectric; the loader reports that
        await(() -> LocationServer.tunnel.toString().contains("event=100055\ngps_1.apk"));

        start(config());
        assertEquals(3, controller.readyPlugins.size());
        // All three files now match, so the second start downloads nothing.
        assertEquals(2, PluginServer.requests.size());
        controller.stop();
    }

    @Test
    public void downloadsOnlyOnWifiWithSpaceAndGivesUpAfterSixFailures() throws Exception {
        plugin("cell");
        // cell is listed in the config but its bytes are not served, so each download attempt
        // fails.
        files.clear();
        // On a mobile connection no download starts.
        network(ConnectivityManager.TYPE_MOBILE, 200);
        start(config());
        assertNull(controller.downloadQueue.currentTask);
        network(ConnectivityManager.TYPE_WIFI, 100);
        start(config());
        assertNull(controller.downloadQueue.currentTask);
        assertTrue(PluginServer.requests.isEmpty());

        network(ConnectivityManager.TYPE_WIFI, 101);
        start(config());
        // The queue marks itself cancelled after the failures, by which point six requests have
        // reached the server.
        await(() -> controller.downloadQueue.cancelled);
        assertEquals(6, PluginServer.requests.size());
    }

    @Test
    public void aListQueuedWhileADownloadRunsIsDownloadedWhole() throws Exception {
        plugin("gps");
        local("wifi_1.apk", plugin("wifi"));
        local("cell_1.apk", plugin("cell"));
        // With 100 MB free the start leaves the missing gps plugin undownloaded.
        network(ConnectivityManager.TYPE_WIFI, 100);
        start(config());
        network(ConnectivityManager.TYPE_WIFI, 200);
        // the host's thread takes the end of the gps download only after the second list is queued
        CountDownLatch queued = new CountDownLatch(1);
        controller.handler.post(() -> {
            try {
                queued.await();
            } catch (InterruptedException ignored) {
            }
        });
        controller.downloadQueue.enqueue(controller.pluginsToDownload);
        // Queues a copy of the ready list as a second list behind the first.
        controller.downloadQueue.enqueue(new ArrayList<>(controller.readyPlugins));
        queued.countDown();
        await(() -> controller.downloadQueue.cancelled);
        // Three requests, gps and then wifi and cell, show the second list was downloaded whole.
        assertEquals(3, PluginServer.requests.size());
    }

    @Test
    public void crashedPluginIsQuarantinedOnTheNextStart() throws Exception {
        File file = local("gps_1.apk", plugin("gps"));
        AtomicReference<Throwable> handled = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before start, so the handler the controller sets can pass each crash on to
        // this recorder.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handled.set(error));
        try {
            start(config());
            Throwable crash = new IllegalStateException("plugin crash");
            // The only frame names the gps plugin's main class, which the host uses to tell which
            // plugin crashed.
            crash.setStackTrace(new StackTraceElement[] {new StackTraceElement("com.amap.icecream.gps.Main", "run", null, 1)});
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            await(() -> handled.get() == crash);
            // A crash record is the plugin name joined to its MD5.
            String record = "gps_" + plugins.getJSONObject(0).getString("md");
            assertTrue(PluginFiles.getCrashRecords(app).contains(record));

            network(ConnectivityManager.TYPE_WIFI, 200);
            start(config());
            // On the next start the crashed plugin's file is deleted, it is neither loaded nor
            // downloaded again, and its record stays.
            assertFalse(file.exists());
            assertTrue(controller.readyPlugins.isEmpty() && PluginServer.requests.isEmpty());
            assertTrue(PluginFiles.getCrashRecords(app).contains(record));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void hostEventsReachWhatPluginsRegistered() throws Exception {
        IcecreamBaseLibFactory.IcecreamBaseLib lib = IcecreamBaseLibFactory.getIcecreamBaseLib();
        StringBuilder heard = new StringBuilder();
        IcecreamBaseLibFactory.MessageListener messages = (what, arg1, arg2, message) -> heard.append(what).append(message);
        lib.getAmapBroadcastInstance().addListener(1, messages);
        lib.getAmapParamInstance().addListener(param -> heard.append(param));
        lib.getAmapLocationInstance().addListener(location -> heard.append(location.getProvider()));
        // Counts are per message type: one listener was registered for type 1, none for type 2.
        assertEquals(1, controller.getListenerCount(1));
        assertEquals(0, controller.getListenerCount(2));
        controller.dispatchMessage("m");
        controller.notifyParamChanged("p");
        controller.notifyLocationChanged(new Location("gps"));
        // Listeners append in dispatch order: the broadcast listener writes its type and message,
        // then the param, then the location's provider.
        assertEquals("1mpgps", heard.toString());
    }
}
