/*
 * Uploads counters and events to one fixed endpoint as POST bodies. addCount and reportEvent build
 * the body bytes and hand them to send. send queues the request on a single background thread, so
 * uploads run one at a time in the order they were queued. An IOException from the HTTP call ends
 * that upload with no retry.
 */
package com.amap.location.uptunnel;

import com.autonavi.core.network.inter.HttpService;
import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.response.HttpResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's upload channel for counters and events: each goes to the location server on a
 * background thread, in order.
 */
public class UpTunnel {
    private static final String URL = "https://locate.example/location/uptunnel";
    /**
     * With a single worker thread, a slow upload delays every upload queued after it.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void addCount(int id) {
        send(URL, ("count=" + id).getBytes(StandardCharsets.UTF_8));
    }

    public static void reportEvent(int id, byte[] data) {
        // Example: id 7 and two data bytes give the text head "event=7" plus a newline, 8 bytes,
        // and a 10-byte body with the data right after the newline.
        byte[] head = ("event=" + id + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[head.length + data.length];
        System.arraycopy(head, 0, body, 0, head.length);
        System.arraycopy(data, 0, body, head.length, data.length);
        send(URL, body);
    }

    /** Posts the bytes to the URL; a failed upload is dropped. */
    public static void send(final String url, final byte[] body) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpRequest request = new HttpRequest();
                request.setUrl(url);
                request.setMethod(HttpRequest.POST);
                request.setBody(body);
                try {
                    HttpService.getInstance().send(request, HttpResponse.class);
                } catch (IOException e) {
                    // dropped
                }
            }
        });
    }
}
