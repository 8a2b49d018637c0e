package com.autonavi.common.filedownload;

import com.autonavi.core.network.inter.request.HttpRequest;

/**
 * A GET whose answer HttpService.download writes to a file.
 */
public class DownloadRequest extends HttpRequest {
    private final String mFilePath;
    private volatile boolean mCancelled;

    public DownloadRequest(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Stops the download; HttpService.cancel calls it.
     */
    public void cancel() {
        mCancelled = true;
    }
}
