/*
 * Wraps a long-lived push connection. connect opens it with fixed headers and passes one
 * PushCallback object as the connect, disconnect, message and reconnect handler. That callback
 * forwards events to the PushListener. Unread-count requests from the server are answered
 * internally with reportCount and never reach the listener. release clears the listener, callback
 * and context, so a later connect would pass a null context and callback.
 */
package com.amap.api.col.trace;

import android.content.Context;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APush处理类
 */
public class PushManager {

    /**
     * Null until connect succeeds, and null again after disconnect.
     */
    private PushConnection connection;
    private PushListener listener;
    private Context context;
    private PushCallback callback;
    private static String TAG = "SCTXApushClient";

    public interface PushListener {
        void onConnected();

        void onMessage(String msgType, String message);

        void onDisconnected();
    }

    /**
     * The callback is created once here and reused by every connect call until release.
     */
    public PushManager(Context context, PushListener listener) {
        this.listener = listener;
        this.context = context;
        callback = new PushCallback();
    }

    /**
     * 连接apush
     *
     * @param url the keep-alive URL
     */
    public void connect(String url) {
        try {
            // Any failure while building headers or creating the connection is printed and
            // swallowed, which leaves connection unchanged.
            HeaderMap header = new HeaderMap();
            header.put("Accept-Encoding", "gzip,deflate");
            header.put("User-Agent", PushConstants.USER_AGENT);
            header.put("X-INFO", PushUtil.getXInfo(context));
            header.put("platinfo", String.format(Locale.US, "platform=Android&sdkversion=%s&product=%s", "3.3.0", "sctx"));
            header.put("logversion", "2.1");
            // The same callback object fills all four callback roles, so one PushCallback instance
            // receives every connection event.
            connection = PushConnection.create(null, "amap_tsapi_sctx", url, null, null, context, callback, callback, callback, callback, header);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭apush连接
     */
    public void disconnect() {
        // close errors are caught separately so that connection is still set to null afterwards.
        try {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                connection = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * disconnect runs first, while the fields are still set. Afterwards the callback handlers see
     * a null listener and skip forwarding.
     */
    public void release() {
        disconnect();
        listener = null;
        callback = null;
        context = null;
    }

    /**
     * Reports in chunks of at most 500. For 1203, t is 2, so 500 and 500 are reported, then 203.
     * An exact multiple such as 1000 ends with an extra report of 0. Counts up to 500, including
     * zero and negatives, are reported once as they are.
     */
    private void reportUnreadCount(PushConnection connection, int unreadCount) throws JSONException {
        if (connection == null) {
            return;
        }
        if (unreadCount > 500) { //一次性最多同步500条消息
            int t = unreadCount / 500;
            for (int i = 0; i < t; i++) {
                connection.reportCount(500);
            }
            connection.reportCount(unreadCount - t * 500);
        } else {
            connection.reportCount(unreadCount);
        }
    }

    /**
     * Inner class, so each handler reads the outer listener field at call time and must check it
     * for null after release.
     */
    class PushCallback implements ConnectCallback, DisconnectCallback, MessageCallback, ReconnectCallback {

        @Override
        public void onDisconnected(PushConnection connection) {
            if (DebugLog.enabled) {
                DebugLog.log("apush disconnected");
            }
            if (listener != null) {
                listener.onDisconnected();
            }
        }

        @Override
        public void onConnected(PushConnection connection, String userId, int clientCnt) {
            try {
                if (DebugLog.enabled) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("apush connect callback,userId:");
                    sb.append(userId);
                    sb.append(",clientCount:");
                    sb.append(clientCnt);
                    DebugLog.log(sb.toString());
                }
                // A JSONException from resetSession skips listener.onConnected entirely.
                connection.resetSession();
                if (listener != null) {
                    listener.onConnected();
                }
            } catch (JSONException e) {
                // 忽略异常
            }
        }

        @Override
        public void onMessage(PushConnection connection, JSONObject message, PushEvent event) {
            try {
                if (DebugLog.enabled) {
                    DebugLog.log("receive:" + message.toString());
                }

                // getString throws when app or msgType is missing, so such messages are dropped
                // silently by the catch below.
                message.getString("app");
                String msgType = message.getString("msgType");
                String arg = message.optString("arg");
                message.optString("topic");
                // A non-numeric arg makes parseInt throw NumberFormatException, which the catch
                // below also swallows.
                if (msgType.equals("reqUnReadMsgCount")) {  // 此push 消息用于同步未读消息条数
                    if (DebugLog.enabled) {
                        DebugLog.log("unread message count:" + arg);
                    }
                    int unreadCount = Integer.parseInt(arg);
                    reportUnreadCount(connection, unreadCount);
                } else {
                    if (DebugLog.enabled) {
                        DebugLog.log(" message :" + message.toString());
                    }
                    // The listener receives the whole message JSON as text, not only arg.
                    if (listener != null) {
                        listener.onMessage(msgType, message.toString());
                    }
                }
            } catch (Exception e) {
                // 忽略异常
            }
        }

        @Override
        public void onReconnected(PushConnection connection, String userId, int clientCnt) {
            try {
                if (DebugLog.enabled) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("apush reConnect callback,userId:");
                    sb.append(userId);
                    sb.append(",clientCount");
                    sb.append(clientCnt);
                    DebugLog.log(sb.toString());
                }
                // After a reconnect the session is reset and a fixed count of 3 is reported before
                // the listener is told. The listener has no separate reconnect event, so
                // onConnected is reused.
                connection.resetSession();
                connection.reportCount(3);
                if (listener != null) {
                    listener.onConnected();
                }
            } catch (JSONException e) {
                // 忽略异常
            }
        }
    }
}
