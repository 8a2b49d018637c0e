package com.amap.location.icecream;

import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.response.HttpResponse;

import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.DownloadRequest;

/**
 * Downloads plugin files one at a time on a background thread.
 */
public class PluginDownloader {
    private static final PluginDownloader sInstance = new PluginDownloader();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static PluginDownloader getInstance() {
        return sInstance;
    }

    /** Fetches the request's URL into destPath, then tells the callback. */
    public void download(final DownloadRequest request, final String destPath, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                try {
                    HttpResponse response = HttpService.getInstance().send(request, HttpResponse.class);
                    code = response.getStatusCode();
                    if (callback.cancelled) {
                        callback.onFinished(-1, code, null);
                    } else if (code == 200) {
                        try (FileOutputStream out = new FileOutputStream(destPath)) {
                            out.write(response.getResponseBodyData());
                        }
                        callback.onFinished(1, code, null);
                    } else {
                        callback.onFinished(0, code, null);
                    }
                } catch (Exception e) {
                    callback.onFinished(0, code, e);
                }
            }
        });
    }

    /** The callback's download ends without writing its file (status -1). */
    public void cancel(Callback callback) {
        callback.cancelled = true;
    }

    public abstract static class Callback {
        volatile boolean cancelled;

        /**
         * @param status 1: downloaded, 0: failed, -1: cancelled
         * @param code   the HTTP status, 0 when no answer came
         */
        public abstract void onFinished(int status, int code, Throwable error);
    }
}
