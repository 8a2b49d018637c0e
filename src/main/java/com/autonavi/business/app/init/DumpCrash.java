/*
 * Sets up crash reporting at application start. It registers a dump data source, an install-error
 * listener and a crash marker file path with CrashLogUtil, and records the AJX SDK version. It
 * also attaches a page monitor whose page start and stop events are written to the crash log, with
 * the last started page kept as a key-value pair.
 */
package com.autonavi.business.app.init;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.autonavi.business.app.dumpcrash.MapDumpDataSourceControler;
import com.autonavi.business.app.dumpcrash.OnInstallErrorListenerImpl;
import com.autonavi.business.pages.lifehook.GlobalLifeCycleManager;
import com.autonavi.business.pages.lifehook.IPageLifeCycleManager;
import com.autonavi.business.wing.WingApplication;
import com.autonavi.common.tool.CrashLogRecorder;
import com.autonavi.common.tool.CrashLogUtil;
import com.autonavi.foundation.network3.NetworkParam;
import com.autonavi.foundation.utils.AmapVersionInfoUtil;
import com.autonavi.utils.os.AppUtil;

import java.io.File;

import unnamed.CrashState;

/**
 * This initializer only be used for dumpcrash module
 */

public class DumpCrash extends Initialization {
    /**
     * One static monitor instance is shared by every DumpCrash instance.
     */
    private static final PageMonitor sMonitor = new PageMonitor();

    @Override
    public void doInitialization(WingApplication application) {

        File filesDir = AppUtil.getFilesDir(application);
        // The marker file is the hidden ".crash.tag" in the app's files directory.
        String crashNotifyFilePath = filesDir.getAbsolutePath() + "/" + ".crash.tag";
        CrashLogUtil.initCrashLog(new MapDumpDataSourceControler());
        // Creating the listener also starts its background upload thread.
        CrashLogUtil.setOnInstallErrorListener(new OnInstallErrorListenerImpl());
        CrashLogUtil.setCrashNotifyFilePath(crashNotifyFilePath);
        AmapVersionInfoUtil.printDumpcrashVersionInfo();
        String ajxVersionInfo = NetworkParam.AJX_SDK_VERSION;
        if (!TextUtils.isEmpty(ajxVersionInfo)) {
            CrashLogRecorder.recordKeyValue("Ver_AJX", ajxVersionInfo);
        } else {
            // When the SDK version is empty, the literal "ajx.version" is recorded in its place.
            CrashLogRecorder.recordKeyValue("Ver_AJX", "ajx.version");
        }
        GlobalLifeCycleManager.addPageLifeCycleListener(sMonitor);
        // Cleared only after every registration above has run.
        CrashState.enabled = false;
    }

    @Override
    @NonNull
    String getBizName() {
        return "DumpCrash";
    }

    static class PageMonitor implements IPageLifeCycleManager.IStartAndStopListener {

        private PageMonitor() {}

        @Override
        public void onPageLifeStarted(@NonNull Class<?> pageClass, @NonNull String instanceName) {
            // The page label is the class's simple name, "@", the Class object's hash code, and
            // the instance name in parentheses when one is present, e.g. "MapPage@12345(main)".
            String pageName = pageClass.getSimpleName() + "@" + pageClass.hashCode();
            if (!TextUtils.isEmpty(instanceName)) {
                pageName += ("(" + instanceName + ")");
            }
            CrashLogRecorder.recordLog("P-onStart: " + pageName);
            // Only starts update "LastPage", so after a stop it still names the most recently
            // started page.
            CrashLogRecorder.recordKeyValue("LastPage", pageName);
        }

        @Override
        public void onPageLifeStopped(@NonNull Class<?> pageClass, @NonNull String instanceName) {
            String pageName = pageClass.getSimpleName() + "@" + pageClass.hashCode();
            if (!TextUtils.isEmpty(instanceName)) {
                pageName += ("(" + instanceName + ")");
            }
            CrashLogRecorder.recordLog("P-onStop: " + pageName);
        }
    }

}
