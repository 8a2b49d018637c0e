/*
 * Tests OnInstallErrorListenerImpl. needShowErrorReportDialog walks a throwable's cause chain and
 * sets an error type. A crash with such a cause, handled off the main thread, starts
 * InstallErrorActivity with that type and writes no dump. Building a listener with Wi-Fi connected
 * starts an "uploadEso" thread that zips the files in the uploadsoerr folder.
 */
package com.autonavi.business.app.dumpcrash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.common.tool.CrashLogUtil;
import com.autonavi.foundation.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnInstallErrorListenerImplTest {

    @Test
    public void causeChainDecidesAndTypes() {
        OnInstallErrorListenerImpl listener = new OnInstallErrorListenerImpl();
        // Null, and a chain with no matching cause, give false.
        assertFalse(listener.needShowErrorReportDialog(null));
        assertFalse(listener.needShowErrorReportDialog(new RuntimeException(new IllegalStateException())));
        // A resource NotFoundException found as a cause gives type 1; an UnsatisfiedLinkError
        // thrown directly gives type 4.
        assertTrue(listener.needShowErrorReportDialog(new RuntimeException(new Resources.NotFoundException())));
        assertEquals(1, listener.getErrorType());
        assertTrue(listener.needShowErrorReportDialog(new UnsatisfiedLinkError()));
        assertEquals(4, listener.getErrorType());
    }

    @Test
    public void installErrorOffTheMainThreadStartsTheErrorScreenWithItsType() throws Exception {
        // The global activity gives the crash handler a context to start the error screen from.
        AMapAppGlobal.setActivity(Robolectric.buildActivity(Activity.class).get());
        File[] dump = new File[1];
        // The crash is handled on a separate thread; its cause, a NoClassDefFoundError, leads to
        // type 3 in the started intent.
        Thread crashed = new Thread(() -> dump[0] = CrashLogUtil.handleCrash(Thread.currentThread(),
                new RuntimeException(new NoClassDefFoundError("x"))));
        crashed.start();
        crashed.join();
        // An install error gives no dump file; the error screen is started instead.
        assertNull(dump[0]);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OnInstallErrorListenerImpl.InstallErrorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("typevalue", 0));
    }

    @Test
    public void soErrorFilesOfEqualSizeAreAllZippedOnWifi() throws Exception {
        File dir = new File(FileUtil.getAppSDCardFileDir(), "uploadsoerr");
        dir.mkdirs();
        // Three files of 16 bytes each, including one that is not a .so file.
        for (String name : new String[]{"a.so", "b.so", "c.txt"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(new byte[16]);
            }
        }
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState on = NetworkInfo.DetailedState.CONNECTED;
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on, ConnectivityManager.TYPE_WIFI, 0, true, true));
        new OnInstallErrorListenerImpl();
        // Waits for the upload thread the constructor starts, with no timeout.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("uploadEso".equals(thread.getName())) {
                thread.join();
            }
        }
        try (ZipFile zip = new ZipFile(new File(dir, "errorsoupload.jpg"))) {
            // All three files end up in the zip, the .txt file included.
            assertEquals(3, zip.size());
        }
    }
}
