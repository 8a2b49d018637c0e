package com.autonavi.common.filedownload;

import com.autonavi.core.network.inter.response.HttpResponse;

import java.util.List;
import java.util.Map;

/**
 * What a download reports, on its download thread.
 */
public interface DownloadCallback {
    /**
     * The server answered; identity tells the download apart.
     */
    void onStart(long contentLength, Map<String, List<String>> headers, int identity);

    void onProgressUpdate(long rate, long total);

    /**
     * The whole answer is in the file.
     */
    void onFinish(HttpResponse response);

    /**
     * The download failed or was cancelled: the error is one of HttpService's DOWNLOAD_ERROR_*,
     * with the HTTP status when there was one (else 0).
     */
    void onError(int error, int statusCode);
}
