package com.autonavi.start;

import android.os.Environment;

import com.autonavi.business.application.MapApplication;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;

import servers.LoopbackServer;

/**
 * The manifest's MapApplication on a Robolectric device whose external storage is mounted (the
 * host's default is "removed"), so that the start-up steps find the app's SD-card folder, and whose
 * requests go to the loopback server (the launcher asks the ad server at every start), so that no
 * run calls a host that the code names. robolectric.properties names it for every run.
 */
public class MountedMapApplication extends MapApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            LoopbackServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
