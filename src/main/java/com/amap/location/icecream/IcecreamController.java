/*
 * Drives the plugin system from a dedicated HandlerThread. start installs CrashHandler and creates
 * the thread once. When its Looper is ready, or on message 1 for later starts, initComponents
 * parses the config, starts the plugins whose files are valid and queues the rest for download.
 * stop posts message 2, which stops all plugins and cancels downloads on that same thread, while
 * the remaining methods forward events to the shared base library instance.
 */
package com.amap.location.icecream;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.amap.location.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IcecreamController {
    public List<PluginInfo> readyPlugins = new ArrayList<>();
    public List<PluginInfo> pluginsToDownload = new ArrayList<>();
    public PluginGroup pluginGroup = null;
    public DownloadQueue downloadQueue = null;
    /**
     * Created on the first start and kept across stop and start, so later starts reuse its thread.
     */
    public FreezerThread freezer = null;
    public Context context = null;
    public JSONObject config = null;
    public volatile boolean stopped = false;
    /**
     * Written on the freezer thread once its Looper is ready and read by start and stop on caller
     * threads; while it is null, stop only sets the flag.
     */
    public volatile Handler handler = null;

    public synchronized void start(Context context, JSONObject config) {
        this.context = context;
        this.config = config;
        CrashHandler.install(context);
        Logger.d("@_41_4_@", "@_41_4_1_@");
        this.stopped = false;
        if (this.freezer == null) {
            this.freezer = new FreezerThread("IcecreamFreezer", 10);
            this.freezer.start();
        } else if (this.handler != null) {
            this.handler.obtainMessage(1).sendToTarget();
        }
    }

    public void notifyParamChanged(String param) {
        IcecreamBaseLibFactory.getIcecreamBaseLib().getAmapParamInstance().onParamChanged(param);
    }

    private void initComponents() {
        // Each init builds a new group and queue, replacing those from an earlier start, and the
        // queue binds to the freezer thread's Looper because this runs there.
        this.pluginGroup = new PluginGroup(this.context, this.config);
        this.downloadQueue = new DownloadQueue(this.context);
        this.readyPlugins.clear();
        this.pluginsToDownload.clear();
        // loadConfig fills both lists: files with a matching md5 go to readyPlugins and missing
        // ones to pluginsToDownload.
        PluginConfigParser.loadConfig(this.context, this.config, this.readyPlugins, this.pluginsToDownload);
        this.pluginGroup.loadPlugins(this.readyPlugins);
        this.downloadQueue.enqueue(this.pluginsToDownload);
    }

    public int getListenerCount(int action) {
        return IcecreamBaseLibFactory.getIcecreamBaseLib().getAmapBroadcastInstance().getListenerCountByAction(action);
    }

    public synchronized void dispatchMessage(String message) {
        IcecreamBaseLibFactory.getIcecreamBaseLib().getAmapBroadcastInstance().handleMessage(1, 0L, 0L, message);
    }

    public synchronized void stop() {
        this.stopped = true;
        Logger.d("@_41_4_@", "@_41_4_2_@");
        if (this.handler != null) {
            this.handler.obtainMessage(2).sendToTarget();
        }
    }

    public void notifyLocationChanged(Location location) {
        IcecreamBaseLibFactory.getIcecreamBaseLib().getAmapLocationInstance().onLocationChanged(location);
    }

    public final class FreezerThread extends HandlerThread {
        public FreezerThread(String name, int priority) {
            super(name, priority);
        }

        @Override
        public final void onLooperPrepared() {
            // The handler is set before the stopped check, so a stop after this point posts
            // message 2, while a stop that came earlier skips init entirely.
            IcecreamController.this.handler = new ControllerHandler(Looper.myLooper());
            synchronized (IcecreamController.this) {
                if (IcecreamController.this.stopped) {
                    return;
                }
            }
            IcecreamController.this.initComponents();
        }
    }

    public class ControllerHandler extends Handler {
        public ControllerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    IcecreamController.this.initComponents();
                    return;
                case 2:
                    // Both may be null when stop arrives before any init has run.
                    if (IcecreamController.this.pluginGroup != null) {
                        IcecreamController.this.pluginGroup.stopAll();
                    }
                    if (IcecreamController.this.downloadQueue != null) {
                        IcecreamController.this.downloadQueue.cancel();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
