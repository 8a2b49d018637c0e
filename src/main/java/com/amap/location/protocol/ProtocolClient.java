/*
 * Sends location requests to the server one at a time on a single worker thread. Each send builds
 * a RequestBean from the request and the config, adds the request id, the collected scans and any
 * extra data, POSTs it gzipped, and parses a 200 answer into an AmapLoc. The callback gets either
 * a LocationResponse or a RequestError that carries the HTTP status. A cancelled request is still
 * sent, but no callback follows.
 */
package com.amap.location.protocol;

import android.content.Context;
import android.util.Base64;

import com.amap.location.common.model.AmapLoc;
import com.amap.location.protocol.bean.RequestBean;
import com.amap.location.protocol.codec.RequestEncoder;
import com.amap.location.protocol.response.LocationResponse;
import com.autonavi.core.network.inter.HttpService;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.RequestError;

/**
 * Sends location requests to the location server on a background thread and hands the answer to
 * the callback there. The body is the encoded request (RequestEncoder, gzipped); the answer is
 * the fix as JSON (AmapLoc), which carries the server's error code when it found none.
 */
public class ProtocolClient {
    private final Context context;
    private final HttpConfig config;
    /**
     * With one worker thread, requests go out and are answered in the order they were posted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ProtocolClient(Context context, HttpConfig config) {
        this.context = context;
        this.config = config;
    }

    public void send(LocationRequest request, LocationCallback callback) {
        // The type number is passed to RequestEncoder.buildRequest, where 1 means a plain location
        // request and 2 one that carries the host's location.
        post(request, callback, 1);
    }

    /** Sends a request that carries the host's location, extra and collected data. */
    public void sendWithLocation(LocationRequest request, LocationCallback callback) {
        post(request, callback, 2);
    }

    /** A cancelled request's answer is dropped. */
    public void cancel(LocationRequest request) {
        // The flag is read only after the network call, so a request already running still
        // completes.
        request.cancelled = true;
    }

    public void release() {
        // Interrupts the request in progress and drops the queued ones; the executor then refuses
        // any further post.
        executor.shutdownNow();
    }

    private void post(final LocationRequest request, final LocationCallback callback, final int type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when no HTTP status was read, so a failure before the answer reaches
                // onFailure as -1.
                int status = -1;
                AmapLoc loc = null;
                try {
                    RequestBean bean = RequestEncoder.buildRequest(context, request.fps, request.recent, request.holderLocation, request.appInfo,
                            config.adCode, config.city, request.appKey, request.license, request.userId, type);
                    bean.getContent().put("csid", request.getCsid()).putOpt("collect", request.collectInfo);
                    if (request.extraReq != null) {
                        bean.getContent().put("extra", Base64.encodeToString(request.extraReq, Base64.NO_WRAP));
                    }
                    // Stored before sending, so getRequestData shows exactly what was sent, even
                    // when sending fails.
                    request.requestData = bean;
                    HttpURLConnection connection = (HttpURLConnection) new URL(HttpService.resolveUrl(config.url)).openConnection();
                    connection.setConnectTimeout(request.timeout);
                    connection.setReadTimeout(request.timeout);
                    connection.setUseCaches(request.enableCache);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(new RequestEncoder().encode(request.requestData, true));
                    }
                    status = connection.getResponseCode();
                    // A 404 reaches onFailure with 404. A 200 with an unparsable body also fails,
                    // with status 200, because the exception clears loc.
                    if (status == HttpURLConnection.HTTP_OK) {
                        loc = new AmapLoc(new JSONObject(new String(HttpService.readAll(connection.getInputStream()), StandardCharsets.UTF_8)));
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    loc = null;
                }
                // Checked after the work, so a cancelled request gets neither callback.
                if (request.cancelled) {
                    return;
                }
                if (loc != null) {
                    callback.onSuccess(new LocationResponse(request, loc));
                } else {
                    callback.onFailure(request, new RequestError(status));
                }
            }
        });
    }
}
