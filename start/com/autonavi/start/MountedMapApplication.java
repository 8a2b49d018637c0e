package com.autonavi.start;

import android.os.Environment;

import com.autonavi.business.application.MapApplication;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The manifest's MapApplication on a Robolectric device whose external storage is mounted (the
 * host's default is "removed"), so that the start-up steps find the app's SD-card folder.
 * robolectric.properties names it for every run.
 */
public class MountedMapApplication extends MapApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
