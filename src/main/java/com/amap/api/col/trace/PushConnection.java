package com.amap.api.col.trace;

import android.content.Context;

import com.autonavi.core.network.inter.HttpService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A long connection to the push server: a GET on the keep-alive URL whose answer stays open and
 * carries one JSON message a line, the first one {"op":"connected","userId","clientCnt"}. A
 * dropped connection is reported, then made again after a second, until close. Counts, session
 * resets and the close go to the server as JSON posted to the same URL.
 */
public class PushConnection {
    private static final long RECONNECT_DELAY = 1000;
    private final String url;
    private final HeaderMap headers;
    private final ConnectCallback connectCallback;
    private final DisconnectCallback disconnectCallback;
    private final MessageCallback messageCallback;
    private final ReconnectCallback reconnectCallback;
    private volatile boolean closed;
    private volatile HttpURLConnection current;

    private PushConnection(String url, HeaderMap headers, ConnectCallback connectCallback,
                           DisconnectCallback disconnectCallback, MessageCallback messageCallback,
                           ReconnectCallback reconnectCallback) {
        this.url = url;
        this.headers = headers;
        this.connectCallback = connectCallback;
        this.disconnectCallback = disconnectCallback;
        this.messageCallback = messageCallback;
        this.reconnectCallback = reconnectCallback;
    }

    public static PushConnection create(String host, String appId, String url, String token, String extra,
                                        Context context, ConnectCallback connectCallback,
                                        DisconnectCallback disconnectCallback, MessageCallback messageCallback,
                                        ReconnectCallback reconnectCallback, HeaderMap headers) {
        final PushConnection connection = new PushConnection(url, headers, connectCallback, disconnectCallback,
                messageCallback, reconnectCallback);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                connection.run();
            }
        }, "PushConnection");
        thread.setDaemon(true);
        thread.start();
        return connection;
    }

    private void run() {
        boolean reconnect = false;
        while (!closed) {
            try {
                HttpURLConnection connection = open();
                current = connection;
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                        StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    JSONObject message = new JSONObject(line);
                    if ("connected".equals(message.optString("op"))) {
                        if (reconnect) {
                            reconnectCallback.onReconnected(this, message.optString("userId"), message.optInt("clientCnt"));
                        } else {
                            connectCallback.onConnected(this, message.optString("userId"), message.optInt("clientCnt"));
                        }
                    } else {
                        messageCallback.onMessage(this, message, new PushEvent());
                    }
                }
            } catch (IOException | JSONException e) {
                // dropped, or refused: reported below and made again
            }
            if (closed) {
                return;
            }
            disconnectCallback.onDisconnected(this);
            reconnect = true;
            try {
                Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private HttpURLConnection open() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpService.resolveUrl(url)).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    /**
     * Tells the server, from the SDK's worker, that this user leaves, and ends the connection
     * whatever happens to that post.
     */
    public void close() {
        closed = true;
        TraceThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    post(new JSONObject().put("op", "close"));
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    HttpURLConnection connection = current;
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /** Asks the server for up to count of the messages it kept while this user was away. */
    public void reportCount(int count) throws JSONException {
        post(new JSONObject().put("op", "count").put("count", count));
    }

    /** Starts a new session: the server tells how many messages it kept for this user. */
    public void resetSession() throws JSONException {
        post(new JSONObject().put("op", "reset"));
    }

    private void post(JSONObject body) {
        try {
            HttpURLConnection connection = open();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
