package com.autonavi.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.autonavi.business.ad.AdCacheFile;
import com.autonavi.business.ad.AdUtil;
import com.autonavi.business.ajx3.Ajx3Page;
import com.autonavi.business.application.BaseMapApplication;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.IPageController;
import com.autonavi.business.pages.framework.PageHostActivity;
import com.autonavi.common.tool.CrashLogRecorder;
import com.autonavi.common.utils.RemotePackageConfig;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.server.aos.serverkey;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import servers.AdServer;
import servers.LogServer;
import servers.LocationServer;
import servers.LoopbackServer;
import servers.PluginServer;
import servers.TraceServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The app's start, run under Robolectric: starts the stand-in servers, boots the application from
 * the manifest, launches the launcher, prints what the start-up steps did and what the screen
 * shows, and writes a screenshot to target/start-screen.png. It then starts the launcher a second
 * time, which shows the splash ad fetched and downloaded by the first (target/start-splash.png) and
 * then the first page. After the cloud log's upload period it prints what the log server stored.
 * Then (calls) it plays the JS page's calls of the files named by system property "calls".
 * Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static int sAdFileCount;
    private final Deque<ActivityController<? extends Activity>> mActivities = new ArrayDeque<>();

    @BeforeClass
    public static void servers() throws Exception {
        System.out.println("servers at " + LoopbackServer.start());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String salt = Long.toHexString(new SecureRandom().nextLong());
        System.setProperty(serverkey.SALT_SETTING, salt);
        System.setProperty(serverkey.PUBLIC_KEY_SETTING, java.util.Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        LogServer.start(salt, keys.getPrivate());
        LocationServer.start();
        PluginServer.start();
        // the ad server: data.json of the folder ad.dir and its other files under /public/
        File adDir = new File(System.getProperty("ad.dir", "start/ad"));
        Map<String, byte[]> adFiles = new HashMap<>();
        for (File file : adDir.listFiles()) {
            if (!file.getName().equals("data.json")) {
                adFiles.put("/public/" + file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
        AdServer.start(new String(Files.readAllBytes(new File(adDir, "data.json").toPath()), "UTF-8"), adFiles);
        sAdFileCount = adFiles.size();
        System.out.println("ad server: data of " + adDir + ", files " + adFiles.keySet());
        TraceServer.start();
    }

    @Test
    public void start() throws Exception {
        int earlierBatches = LogServer.BATCHES.size();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + ", cloud push key "
                + ((BaseMapApplication) app).getConfiguration().getCloudPushAppKey());
        File logDir = new File(FileUtil.getAppSDCardFileDir(), "alc");
        System.out.println("cloud log dir: " + logDir);
        for (File file : logDir.listFiles()) {
            System.out.print("  " + file.getName() + ": " + new String(Files.readAllBytes(file.toPath())));
        }
        File crashTag = new File(app.getFilesDir(), ".crash.tag");
        System.out.println("crash tag file: " + crashTag + (crashTag.exists() ? " (written)" : " (none: no crash yet)"));
        System.out.println("crash records: " + CrashLogRecorder.getValues());

        Activity activity = Robolectric.buildActivity(PageHostActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("page: " + AMapPageUtil.getPageContext().getClass().getName());
        System.out.println("screen:");
        print(activity.getWindow().getDecorView(), "  ");
        screenshot(activity, new File("target/start-screen.png"));

        // The first start found no ad data, fetched it and downloads its files; a second start shows it.
        List<AdCacheFile> adFiles = AdUtil.getAdCacheFileList();
        for (int i = 0; i < 100 && adFiles.size() < sAdFileCount; i++) {
            Thread.sleep(100);
            adFiles = AdUtil.getAdCacheFileList();
        }
        System.out.println("ad requests: " + AdServer.REQUESTS + ", ad data stored: " + !AdUtil.getServerDataFromSP().isEmpty());
        for (AdCacheFile file : adFiles) {
            System.out.println("  downloaded " + file.toJSONObject());
        }
        System.out.println("second start:");
        Activity second = Robolectric.buildActivity(PageHostActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        print(second.getWindow().getDecorView(), "  ");
        screenshot(second, new File("target/start-splash.png"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        System.out.println("after the splash, page: " + AMapPageUtil.getPageContext().getClass().getName());
        print(second.getWindow().getDecorView(), "  ");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        // the batches of this run (a run before it may have stored others), up to its appInit
        List<String> batches = new ArrayList<>();
        for (int i = 0; i < 150 && batches.stream().noneMatch(batch -> batch.contains("\"code\":\"appInit\"")); i++) {
            Thread.sleep(100);
            batches = new ArrayList<>(LogServer.BATCHES);
            batches = batches.subList(earlierBatches, batches.size());
        }
        System.out.println("cloud-log batches stored by the log server in this run: " + batches.size());
        for (int i = 0; i < batches.size(); i++) {
            System.out.println("-- batch " + (i + 1) + ":");
            System.out.print(batches.get(i));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= android.util.Log.INFO) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
    }

    /**
     * Plays each calls file (system property "calls", comma-separated; the driver's order by
     * default): it sets the file's package type in the package manager's meta-data, launches the
     * launcher and hands the calls to the first page's JS context in order, printing what a sync
     * call returns. Steps other than JS calls stand for the device: "fix" [lat, lon] a satellite
     * fix, "wait" seconds passing, "tap" a view by id name, "tapInfoWindow" a marker's info window
     * by title, "play" another calls file (another app) in the middle. Activities that the app
     * starts are opened and the ones it finishes closed, as Android would.
     */
    @Test
    public void calls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (String file : System.getProperty("calls", "start/calls/driver.json").split(",")) {
            play(app, new File(file));
        }
    }

    void play(Application app, File file) throws Exception {
        JSONObject script = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        int type = script.optInt("packageType", 1);
        System.out.println("calls of " + file + ", package type " + type);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt(RemotePackageConfig.KEY_PACKAGE_TYPE, type);
        launch(Robolectric.buildActivity(PageHostActivity.class));
        Ajx3Page page = (Ajx3Page) AMapPageUtil.getPageContext();
        JSONArray calls = script.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            JSONObject call = calls.getJSONObject(i);
            System.out.println("> " + call);
            if (call.has("module")) {
                JSONArray args = call.optJSONArray("args");
                Object result = page.getAjxContext().invoke(call.getString("module"), call.getString("method"),
                        args == null ? new JSONArray() : args);
                if (result != null) {
                    System.out.println("  returns " + result);
                }
            } else if (call.has("fix")) {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(call.getJSONArray("fix").getDouble(0));
                location.setLongitude(call.getJSONArray("fix").getDouble(1));
                location.setAccuracy(5);
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            } else if (call.has("tap")) {
                Activity top = mActivities.peek().get();
                View view = top.findViewById(top.getResources().getIdentifier(call.getString("tap"), "id", top.getPackageName()));
                System.out.println("  tapped \"" + ((TextView) view).getText() + "\"");
                view.performClick();
            } else if (call.has("tapInfoWindow")) {
                for (Marker marker : page.getMap().getMapScreenMarkers()) {
                    if (call.getString("tapInfoWindow").equals(marker.getTitle())) {
                        page.getMap().getOnInfoWindowClickListener().onInfoWindowClick(marker);
                    }
                }
            } else if (call.has("play")) {
                // the other app plays its calls and stays open behind this one; its launcher
                // clears the page stack, so this app's pages are put back after it
                int depth = mActivities.size();
                List<IPageController> pages = new ArrayList<>(AMapPageUtil.getPagesStacks());
                play(app, new File(call.getString("play")));
                AMapPageUtil.getPagesStacks().clear();
                AMapPageUtil.getPagesStacks().addAll(pages);
                while (mActivities.size() > depth) {
                    mActivities.pop().pause();
                }
                mActivities.peek().resume();
                shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                        .applicationInfo.metaData.putInt(RemotePackageConfig.KEY_PACKAGE_TYPE, type);
            }
            pass(call.optDouble("wait", 0.5));
        }
        System.out.println("screen of " + file + ":");
        print(mActivities.peek().get().getWindow().getDecorView(), "  ");
        System.out.println("  map: " + page.getMap().getPolylines().size() + " lines");
        for (Marker marker : page.getMap().getMapScreenMarkers()) {
            System.out.println("  " + marker.getTitle() + " at " + marker.getPosition() + (marker.isVisible() ? "" : " (hidden)"));
            if (marker.getInfoWindow() != null) {
                System.out.println("    info window:");
                print(marker.getInfoWindow(), "      ");
            }
        }
        screenshot(mActivities.peek().get(), new File("target/start-" + file.getName().replace(".json", ".png")));
    }

    /**
     * Lets seconds pass, on the clock of the app's handlers and in real time (the route managers
     * also read the wall clock).
     */
    void pass(double seconds) throws Exception {
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(250);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                launch(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started));
            }
            if (mActivities.peek().get().isFinishing()) {
                ActivityController<? extends Activity> finished = mActivities.pop();
                System.out.println("  closed " + finished.get().getClass().getSimpleName());
                finished.pause();
                mActivities.peek().resume();
                finished.stop().destroy();
            }
        }
    }

    void launch(ActivityController<? extends Activity> controller) {
        if (!mActivities.isEmpty()) {
            mActivities.peek().pause();
        }
        mActivities.push(controller.setup());
        System.out.println("  opened " + controller.get().getClass().getSimpleName());
        shadowOf(getMainLooper()).idle();
    }

    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
