package com.autonavi.start;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.autonavi.business.pages.framework.PageHostActivity;
import com.autonavi.common.tool.CrashLogRecorder;
import com.autonavi.foundation.utils.FileUtil;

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
import java.time.Duration;

import servers.LoopbackServer;
import servers.TraceServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The app's start, run under Robolectric: starts the stand-in servers, boots the application from
 * the manifest, launches the launcher, prints what the start-up steps did and what the screen
 * shows, and writes a screenshot to target/start-screen.png.
 * Run it with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void servers() throws Exception {
        System.out.println("servers at " + LoopbackServer.start());
        TraceServer.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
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
        System.out.println("screen:");
        print(activity.getWindow().getDecorView(), "  ");
        screenshot(activity, new File("target/start-screen.png"));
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
