/*
 * Covers start-up work that the Robolectric application has already run when a test begins. The
 * tests check the appInit entry in the alc log, the recorded Ver_AJX value and the launcher's
 * first page. They also cover the ALC initializer's handling of a missing version name and of
 * removed storage. Last, they check how page lifecycle events and a crash are recorded in
 * CrashLogRecorder, the dump file and the crash tag file.
 */
package com.autonavi.business.app.init;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.widget.TextView;

import com.autonavi.business.pages.framework.PageHostActivity;
import com.autonavi.business.wing.WingApplication;
import com.autonavi.common.tool.CrashLogRecorder;
import com.autonavi.common.tool.CrashLogUtil;
import com.autonavi.foundation.utils.FileUtil;
import com.autonavi.minimap.common.R;
import com.autonavi.business.pages.lifehook.GlobalLifeCycleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.InvalidParameterException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private static File logDir() {
        return new File(FileUtil.getAppSDCardFileDir(), "alc");
    }

    private static String logs() throws Exception {
        StringBuilder all = new StringBuilder();
        for (File file : logDir().listFiles()) {
            all.append(new String(Files.readAllBytes(file.toPath())));
        }
        return all.toString();
    }

    @Test
    public void startRecordsAppInitAndCrashInfoAndShowsLauncher() throws Exception {
        // The application's creation has already logged appInit before the test body runs.
        assertTrue(logs().contains("\"from\":\"native\",\"code\":\"appInit\""));
        assertEquals("10.10.208.24.5", CrashLogRecorder.getValues().get("Ver_AJX"));
        Activity activity = Robolectric.buildActivity(PageHostActivity.class).setup().get();
        assertEquals("Ride Map", ((TextView) activity.findViewById(R.id.ajx3_url)).getHint().toString());
    }

    @Test
    public void alcThrowsWithoutProductNameAndSkipsWithoutStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With versionName null, ALC initialization throws InvalidParameterException; reaching the
        // next line fails the test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = null;
        try {
            new ALC().doInitialization((WingApplication) app);
            throw new AssertionError("no throw");
        } catch (InvalidParameterException expected) {
        }
        // With external storage removed, initialization returns without throwing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        new ALC().doInitialization((WingApplication) app);
    }

    @Test
    public void dumpCrashRecordsPagesAndWritesDumpWithTag() throws Exception {
        // Starting a page with an extra records "Class@hashCode(extra)" as LastPage. The stop
        // event that follows adds one more log line, so the onStart line is second from last.
        GlobalLifeCycleManager.dispatchPageStarted(String.class, "home");
        GlobalLifeCycleManager.dispatchPageStopped(Integer.class, "");
        String page = "String@" + String.class.hashCode() + "(home)";
        assertEquals(page, CrashLogRecorder.getValues().get("LastPage"));
        assertTrue(CrashLogRecorder.getLogs().get(CrashLogRecorder.getLogs().size() - 2).endsWith("P-onStart: " + page));

        // On the test thread, handleCrash returns the dump file. The dump holds the message and
        // the LastPage value, and the .crash.tag file in filesDir holds the dump's absolute path.
        File dump = CrashLogUtil.handleCrash(Thread.currentThread(), new IllegalStateException("boom"));
        String text = new String(Files.readAllBytes(dump.toPath()));
        assertTrue(text.contains("boom") && text.contains("LastPage=" + page));
        File tag = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".crash.tag");
        assertEquals(dump.getAbsolutePath(), new String(Files.readAllBytes(tag.toPath())));

    }
}
