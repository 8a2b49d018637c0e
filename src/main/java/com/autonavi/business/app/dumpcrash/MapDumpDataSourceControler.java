package com.autonavi.business.app.dumpcrash;

import android.app.Activity;

import com.autonavi.amap.app.AMapAppGlobal;
import com.autonavi.common.tool.DumpDataSourceControler;
import com.autonavi.utils.os.AppUtil;

import java.io.File;

/**
 * The map app's crash dumps go to "dumpcrash" in its files folder; an install error shows
 * InstallErrorActivity.
 */
public class MapDumpDataSourceControler implements DumpDataSourceControler {

    @Override
    public File getDumpDir() {
        return new File(AppUtil.getFilesDir(AMapAppGlobal.getApplication()), "dumpcrash");
    }

    @Override
    public Class<? extends Activity> getInstallErrorActivity() {
        return OnInstallErrorListenerImpl.InstallErrorActivity.class;
    }
}
