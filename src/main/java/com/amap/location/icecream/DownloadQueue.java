/*
 * Schedules plugin downloads one at a time in queue order, and handles its messages on the Looper
 * thread it was built on. enqueue replaces the pending queue and starts its head. When a download
 * ends, DownloadCallback posts message 1 with a success flag, and onTaskFinished drops the head on
 * success or counts a retry, then starts the next head or cancels once the queue is empty.
 * NetworkReceiver posts message 2 on each connectivity change, which restarts a stalled queue or
 * stops the running download on mobile data. Shared fields are guarded by the DownloadQueue
 * monitor, and the cancelled flag silences callbacks after cancel.
 */
package com.amap.location.icecream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amap.location.common.log.Logger;
import com.amap.location.common.util.FileUtils;
import com.amap.location.icecream.util.PluginPaths;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import unnamed.DefaultDownloadRequest;
import unnamed.DownloadRequest;

public class DownloadQueue extends Handler {
    public Context context = null;
    /**
     * Non-null while a download is in flight, which keeps enqueue and processQueue from starting a
     * second one.
     */
    public DownloadCallback currentTask;
    public boolean cancelled = false;
    /**
     * Failures are counted across the whole queue, not per plugin; enqueue resets the count.
     */
    public int retryCount = 0;
    /**
     * The head is the plugin being downloaded or waiting to be; it leaves the queue only after a
     * successful download of that same file.
     */
    public Queue<PluginInfo> pending;
    public NetworkReceiver networkReceiver;

    public DownloadQueue(Context context) {
        // Binds to the calling thread's Looper, so the queue must be created on a thread that has
        // one; IcecreamController creates it on its freezer thread.
        super(Looper.myLooper());
        this.context = context;
        this.pending = new LinkedList<>();
        this.networkReceiver = new NetworkReceiver();
    }

    private synchronized void processQueue() {
        if (this.currentTask != null) {
            // Stop the running download once the device is on mobile data
            if (this.networkReceiver.getNetworkType() == 3) {
                Logger.d("@_41_2_@", "@_41_2_8_@");
                PluginDownloader.getInstance().cancel(this.currentTask);
            }
        } else if (!this.pending.isEmpty()) {
            startDownload(this.pending.peek());
        }
    }

    /**
     * What 1 comes from DownloadCallback, with arg1 set to 1 for success; what 2 comes from
     * NetworkReceiver on a connectivity change.
     */
    @Override
    public void handleMessage(Message message) {
        if (message != null) {
            switch (message.what) {
                case 1:
                    onTaskFinished(message.arg1);
                    return;
                case 2:
                    processQueue();
                    return;
                default:
                    return;
            }
        }
    }

    public synchronized void enqueue(List<PluginInfo> list) {
        if (list != null) {
            // Lists that are empty or longer than 20 are ignored and leave the current queue as it
            // was.
            if (list.size() > 0 && list.size() <= 20) {
                Logger.d("@_41_2_@", "@_41_2_1_@");
                this.cancelled = false;
                // Clearing first makes a new list replace the old one rather than extend it.
                this.pending.clear();
                this.networkReceiver.register();
                for (PluginInfo pluginInfo : list) {
                    if (pluginInfo != null) {
                        this.pending.offer(pluginInfo);
                    }
                }
                this.retryCount = 0;
                // If a download is still running, the new head waits; onTaskFinished starts it
                // when that download ends.
                if (this.pending.isEmpty() || this.currentTask != null) {
                    Logger.d("@_41_2_@", "@_41_2_3_@");
                } else {
                    startDownload(this.pending.peek());
                }
            }
        }
    }

    public synchronized void cancel() {
        Logger.d("@_41_2_@", "@_41_2_2_@");
        this.cancelled = true;
        this.pending.clear();
        // Unregistering stops further connectivity messages; the running download's callback then
        // sees cancelled and only clears currentTask.
        this.networkReceiver.unregister();
        if (this.currentTask != null) {
            PluginDownloader.getInstance().cancel(this.currentTask);
        }
    }

    private synchronized void onTaskFinished(int result) {
        // Relies on a download having been in flight, since message 1 is only posted from a
        // DownloadCallback.
        String finished = this.currentTask.pluginName;
        this.currentTask = null;
        if (result == 1) {
            // The name check keeps a head that enqueue put in place while the finished download
            // was still running.
            if (!this.pending.isEmpty() && finished.equals(this.pending.peek().fileName)) {
                this.pending.poll();
            }
        } else {
            // Example: after six failures in total, counting every plugin, the queue is cleared
            // and cancel runs; after fewer, the same head is retried at once.
            this.retryCount++;
            Logger.d("@_41_2_@", "@_41_2_6_@" + this.retryCount + "|" + 6);
            if (this.retryCount >= 6) {
                this.pending.clear();
            }
        }
        if (this.pending.isEmpty()) {
            Logger.d("@_41_2_@", "@_41_2_7_@");
            // An empty queue, whether everything finished or the retries ran out, unregisters the
            // receiver and ends work until the next enqueue.
            cancel();
            return;
        }
        startDownload(this.pending.peek());
    }

    private void startDownload(PluginInfo pluginInfo) {
        // Only download over Wi-Fi with more than 100 MB of free storage
        if (this.networkReceiver.getNetworkType() != 2 || FileUtils.getAvailableStorage(this.context) <= 104857600L) {
            Logger.d("@_41_2_@", String.format(Locale.CHINA, "@_41_2_5_@", this.networkReceiver.getNetworkType(), FileUtils.getAvailableStorage(this.context) / 1048576L));
            // Returning without setting currentTask stalls the queue until a connectivity change
            // reaches processQueue and tries the head again; the log shows free space in MB of
            // 1048576 bytes.
            return;
        }
        DownloadRequest request = new DefaultDownloadRequest();
        request.setUrl(pluginInfo.url);
        // The file is saved under its config name in the plugin directory, where
        // PluginConfigParser checks md5s and IcecreamLoader loads from.
        String path = PluginPaths.getPluginDir(this.context) + File.separator + pluginInfo.fileName;
        this.currentTask = new DownloadCallback(pluginInfo.fileName);
        Logger.d("@_41_2_@", "@_41_2_4_@" + pluginInfo.fileName);
        PluginDownloader.getInstance().download(request, path, this.currentTask);
    }

    public class NetworkReceiver extends BroadcastReceiver {
        public ConnectivityManager connectivityManager;
        /**
         * Makes repeated enqueue calls register only once and lets unregister do nothing when
         * nothing is registered; a failed registration leaves it false.
         */
        public boolean registered = false;

        public NetworkReceiver() {
            this.connectivityManager = (ConnectivityManager) DownloadQueue.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        public synchronized void register() {
            if (!this.registered) {
                try {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    DownloadQueue.this.context.registerReceiver(this, intentFilter);
                    this.registered = true;
                } catch (Exception ignored) {
                }
            }
        }

        public synchronized void unregister() {
            if (this.registered) {
                try {
                    DownloadQueue.this.context.unregisterReceiver(this);
                    this.registered = false;
                } catch (Exception ignored) {
                }
            }
        }

        /** Returns 1 when offline or unknown, 2 on Wi-Fi, 3 on mobile data. */
        public int getNetworkType() {
            NetworkInfo activeNetworkInfo = this.connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return 1;
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 2;
            }
            // Any other connected transport also returns 1, so it blocks downloads just as having
            // no network does.
            return activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 3 : 1;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // The check runs under the queue lock so it cannot race with cancel, and the work
                // is posted so processQueue runs on the queue's own thread.
                synchronized (DownloadQueue.this) {
                    if (!DownloadQueue.this.cancelled) {
                        DownloadQueue.this.obtainMessage(2).sendToTarget();
                    }
                }
            }
        }
    }

    public class DownloadCallback extends PluginDownloader.Callback {
        public String pluginName;

        private DownloadCallback(String name) {
            this.pluginName = "unknow";
            if (name != null) {
                this.pluginName = name;
            }
        }

        private String getPluginName() {
            return this.pluginName;
        }

        @Override
        public void onFinished(int status, int code, Throwable error) {
            Logger.d("@_41_2_@", String.format(Locale.CHINA, "@_41_2_9_@", getPluginName(), status, code, Log.getStackTraceString(error)));
            synchronized (DownloadQueue.this) {
                if (DownloadQueue.this.cancelled) {
                    // After cancel nothing is posted; clearing currentTask here lets a later
                    // enqueue start at once.
                    DownloadQueue.this.currentTask = null;
                    return;
                }
                // Status 1 or 2 counts as success and any other status as failure; e.g. status 2
                // posts arg1 1, status 3 posts arg1 0.
                DownloadQueue.this.obtainMessage(1, (status == 1 || status == 2) ? 1 : 0, 0).sendToTarget();
            }
        }
    }
}
