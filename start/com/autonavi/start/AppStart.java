package com.autonavi.start;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.business.ad.AdCacheFile;
import com.autonavi.business.ad.AdUtil;
import com.autonavi.business.application.BaseMapApplication;
import com.autonavi.business.pages.fragmentcontainer.page.utils.AMapPageUtil;
import com.autonavi.business.pages.framework.PageHostActivity;
import com.autonavi.common.tool.CrashLogRecorder;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.server.aos.serverkey;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.Duration;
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
 * Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static int sAdFileCount;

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
        for (int i = 0; i < 50 && LogServer.BATCHES.isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("cloud-log batches stored by the log server: " + LogServer.BATCHES.size());
        for (String batch : LogServer.BATCHES) {
            System.out.print(batch);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= android.util.Log.INFO) {
                System.out.println("log " + item.tag + ": " + item.msg);
            }
        }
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
