package com.autonavi.business.ajx3.network;

import android.content.Context;

import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.response.StringResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Network requests of the app's native side, sent through HttpService.
 */
public class NetRequest {
    /**
     * The app's values of the common headers that a request may name (the cloud log sends the
     * same).
     */
    private static final Map<String, String> COMMON_HEADERS = new HashMap<>();

    static {
        COMMON_HEADERS.put("channel", "app");
        COMMON_HEADERS.put("_yy_eid", "800023");
    }

    private final Context mContext;

    public interface NativeNetRequestCallback {
        /**
         * statusCode is the HTTP status, or -1 when no answer came (error then says why); what is 0.
         */
        void callback(int statusCode, int what, String response, String error);
    }

    public NetRequest(Context context) {
        mContext = context;
    }

    /**
     * Posts the params form-encoded, with the named common headers, on a thread of its own, and
     * calls back there.
     */
    public void nativeHttpPost(String url, HashMap<String, Object> params, ArrayList<String> headerNames, NativeNetRequestCallback callback) {
        final HttpRequest request = new HttpRequest();
        request.setUrl(url);
        request.setMethod(HttpRequest.POST);
        for (String name : headerNames) {
            if (COMMON_HEADERS.containsKey(name)) {
                request.addHeader(name, COMMON_HEADERS.get(name));
            }
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
        }
        request.addHeader("Content-Type", "application/x-www-form-urlencoded");
        request.setBody(body.toString().getBytes(StandardCharsets.UTF_8));
        Thread thread = new Thread("NetRequest") {
            @Override
            public void run() {
                StringResponse response;
                try {
                    response = HttpService.getInstance().send(request, StringResponse.class);
                } catch (IOException e) {
                    callback.callback(-1, 0, null, e.toString());
                    return;
                }
                callback.callback(response.getStatusCode(), 0, response.getResponseBodyString(), null);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }
}
