/*
 * Sends HTTP requests and downloads files with HttpURLConnection. Both send and download go
 * through open, which resolves the URL with resolveUrl, sets the timeouts, method and headers, and
 * writes any body before it returns the connection. send blocks the caller's thread and reads the
 * whole answer into a response object. download queues work on one daemon thread, streams the
 * answer into the request's file and reports through the callback. mDownloads maps each file path
 * to its pending request so that cancel can reach it.
 */
package com.autonavi.core.network.inter;

import com.autonavi.common.filedownload.DownloadCallback;
import com.autonavi.common.filedownload.DownloadRequest;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.response.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

/**
 * Sends requests over HTTP. When the system property {@link #SERVER_SETTING} is set (for example
 * "http://127.0.0.1:8080"), the scheme and host of every URL are replaced by it, so that all
 * requests of the app go to that server.
 */
public class HttpService {
    public static final String SERVER_SETTING = "server.url";
    /**
     * Used for both the connect and the read timeout, in milliseconds, so 15 seconds each.
     */
    private static final int TIMEOUT = 15000;
    /**
     * DOWNLOAD_ERROR_IO can arrive with a real status when the stream fails after the status line
     * was read.
     */
    public static final int DOWNLOAD_ERROR_HTTP = 1;
    public static final int DOWNLOAD_ERROR_IO = 2;
    public static final int DOWNLOAD_ERROR_CANCELLED = 3;
    private static final HttpService sInstance = new HttpService();
    /**
     * A single thread, so downloads run strictly one after another in the order they were queued;
     * as a daemon it does not keep the JVM alive.
     */
    private static final ExecutorService sDownloadThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "HttpService-download");
        thread.setDaemon(true);
        return thread;
    });
    /** Downloads queued or running, by their file. */
    private final Map<String, DownloadRequest> mDownloads = new ConcurrentHashMap<>();

    public static HttpService getInstance() {
        return sInstance;
    }

    public static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_SETTING);
        // A null URL or one without "://" gets -1 here and is returned unchanged, as is every URL
        // when the property is unset or empty.
        int hostStart = url == null ? -1 : url.indexOf("://");
        if (server == null || server.isEmpty() || hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * Sends the request and waits for the answer, whatever its status.
     */
    public <T extends HttpResponse> T send(HttpRequest request, Class<T> responseClass) throws IOException {
        HttpURLConnection connection = open(request);
        try {
            int status = connection.getResponseCode();
            // Statuses of 400 and above carry their body in the error stream; a null stream gives
            // an empty body, not null.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // Only gzip is decoded; the response headers still report the encoding the server
            // sent.
            if (in != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            // The response class needs an accessible no-argument constructor; failing to build it
            // surfaces as IllegalArgumentException, not IOException.
            T response = responseClass.newInstance();
            response.setResponse(status, connection.getHeaderFields(), in == null ? new byte[0] : readAll(in));
            return response;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } finally {
            // Disconnecting in finally frees the connection even when reading fails or the
            // response class cannot be built.
            connection.disconnect();
        }
    }

    /**
     * Downloads the request's URL into its file on the download thread, one download after the
     * other; the callback hears there how it goes. A status of 400 or more is an error and writes
     * nothing.
     */
    public void download(final DownloadRequest request, final DownloadCallback callback) {
        // Registered before queuing so that cancel reaches a download that has not started yet; a
        // second download to the same file replaces the first in the map.
        mDownloads.put(request.getFilePath(), request);
        sDownloadThread.execute(() -> {
            int status = 0;
            try {
                HttpURLConnection connection = open(request);
                try {
                    status = connection.getResponseCode();
                    if (status >= 400) {
                        callback.onError(DOWNLOAD_ERROR_HTTP, status);
                        return;
                    }
                    long total = connection.getContentLengthLong();
                    // The identity is the request's identity hash code, so one callback shared by
                    // several downloads can tell them apart; total is -1 when the server sends no
                    // length.
                    callback.onStart(total, connection.getHeaderFields(), System.identityHashCode(request));
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(request.getFilePath())) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int read;
                        // The cancel flag is checked before each read, so a cancel takes effect
                        // within one 8 KB chunk; progress reports the running byte count against
                        // total.
                        while (!request.isCancelled() && (read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                            done += read;
                            callback.onProgressUpdate(done, total);
                        }
                    }
                    // Checked after the streams are closed, so a cancel that arrives even after
                    // the last read reports DOWNLOAD_ERROR_CANCELLED instead of onFinish.
                    if (request.isCancelled()) {
                        callback.onError(DOWNLOAD_ERROR_CANCELLED, status);
                        return;
                    }
                    HttpResponse response = new HttpResponse();
                    // The body is null because the data went to the file, not into memory.
                    response.setResponse(status, connection.getHeaderFields(), null);
                    callback.onFinish(response);
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                // Any IOException from connecting, reading the status or writing the file becomes
                // DOWNLOAD_ERROR_IO, with whatever status was read before it.
                callback.onError(DOWNLOAD_ERROR_IO, status);
            } finally {
                // The two-argument remove drops the entry only if it still maps to this request,
                // so a newer download queued for the same file stays cancellable.
                mDownloads.remove(request.getFilePath(), request);
            }
        });
    }

    /**
     * Cancels the download queued or running into the request's file, if there is one.
     */
    public void cancel(DownloadRequest request) {
        // Looked up by file path, so any request naming the same file cancels whichever download
        // is registered for it, not necessarily the object passed in.
        DownloadRequest running = mDownloads.get(request.getFilePath());
        if (running != null) {
            running.cancel();
        }
    }

    /**
     * Any body is written and its stream closed before returning, so callers only read the answer;
     * setDoOutput must precede getOutputStream.
     */
    protected HttpURLConnection open(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolveUrl(request.getUrl())).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod(request.getMethod());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        return connection;
    }

    /**
     * Reads the stream to its end, closes it and returns all bytes; an empty stream gives an empty
     * array.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}
