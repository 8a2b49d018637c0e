/*
 * Stand-in for the route-sharing server (track service, route service and push server), which
 * cannot be had here. It serves every path of the app's route-sharing requests on the loopback
 * server: it keeps what the driver uploads per order and answers the passenger's queries from it,
 * calculates routes between the points it is given (a straight leg, and one over the corner),
 * binds and restores them, keeps user and vehicle positions, and pushes exchange messages, order
 * changes and track updates to the other party of the order over the push channel.
 * Upload bodies are AES-encrypted with the protocol key, exchange bodies Base64 (the protocol's
 * encodings); points are "lng,lat" joined with ';', times yyyyMMddHHmmss.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class TraceServer {
    private static final String UPLOAD_KEY = "sctx.trace.key.1";
    private static final String APP = "amap_tsapi_sctx";
    private static final int OK = 10000;
    private static final double SPEED = 11d;
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    private static final Map<String, List<double[]>> ROUTES = new LinkedHashMap<>();
    private static final Map<String, JSONObject> USERS = new LinkedHashMap<>();
    private static final Map<String, JSONObject> VEHICLES = new LinkedHashMap<>();
    private static final Map<String, PushClient> CLIENTS = new LinkedHashMap<>();
    /** Put on a live line to end it. */
    private static final String END = new String("");
    private static long sNextId = 1000;

    /** What the server holds of an order. track holds the fields a track query answers with. */
    static final class Order {
        final JSONObject track = new JSONObject();
        final List<JSONObject> trace = new ArrayList<>();
        JSONObject snapshot;
        String boundRouteId;
    }

    /** A push user: its order, its side (1 driver, 0 passenger), its live line and what waits. */
    static final class PushClient {
        String orderId;
        int userType;
        LinkedBlockingQueue<String> live;
        final List<String> pending = new ArrayList<>();
    }

    public static synchronized void start() throws IOException {
        LoopbackServer.register("/v1/push/kpalive", TraceServer::push);
        LoopbackServer.register("/v1/push/exchange", wrap(TraceServer::exchange));
        LoopbackServer.register("/v1/traffic/track/upload", wrap(TraceServer::trackUpload));
        LoopbackServer.register("/v1/traffic/track/query", wrap(TraceServer::trackQuery));
        LoopbackServer.register("/v1/track/terminal/trsearch", wrap(TraceServer::traceSearch));
        LoopbackServer.register("/v1/route/calc", wrap(TraceServer::routeCalc));
        LoopbackServer.register("/v1/route/bind", wrap(TraceServer::routeBind));
        LoopbackServer.register("/v1/route/query/rid", wrap(TraceServer::routeIdQuery));
        LoopbackServer.register("/v1/route/restore/bin", wrap(TraceServer::routeRestore));
        LoopbackServer.register("/v1/traffic/track/userinfo/upload", wrap(TraceServer::userUpload));
        LoopbackServer.register("/v1/traffic/track/userinfo/query", wrap(TraceServer::userQuery));
        LoopbackServer.register("/v1/traffic/order/upload", wrap(TraceServer::orderUpload));
        LoopbackServer.register("/v1/traffic/vehicle/upload", wrap(TraceServer::vehicleUpload));
    }

    /** A copy of what the server holds of the order's track, null when it knows no such order. */
    public static synchronized JSONObject track(String orderId) {
        Order order = ORDERS.get(orderId);
        try {
            return order == null ? null : new JSONObject(order.track.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many positions of the order's driven trace the server holds. */
    public static synchronized int traceSize(String orderId) {
        Order order = ORDERS.get(orderId);
        return order == null ? 0 : order.trace.size();
    }

    public static synchronized JSONObject vehicle(String vehicleId) {
        return VEHICLES.get(vehicleId);
    }

    /** How many push lines of the order are open. */
    public static synchronized int lines(String orderId) {
        int lines = 0;
        for (PushClient client : CLIENTS.values()) {
            lines += client.live != null && orderId.equals(client.orderId) ? 1 : 0;
        }
        return lines;
    }

    /** Drops every push connection, as a server restart would. */
    public static synchronized void dropPushConnections() {
        for (PushClient client : CLIENTS.values()) {
            if (client.live != null) {
                client.live.add(END);
                client.live = null;
            }
        }
    }

    interface Handler {
        JSONObject handle(Map<String, String> query, byte[] body) throws Exception;
    }

    private static HttpHandler wrap(final Handler handler) {
        return exchange -> {
            JSONObject answer;
            try {
                Map<String, String> query = LoopbackServer.parseForm(exchange.getRequestURI().getRawQuery());
                byte[] body = LoopbackServer.readBody(exchange);
                synchronized (TraceServer.class) {
                    answer = handler.handle(query, body);
                }
            } catch (Exception e) {
                answer = status(20000, "INVALID_PARAMS", String.valueOf(e));
            }
            LoopbackServer.respondJson(exchange, 200, answer.toString());
        };
    }

    private static JSONObject status(int code, String message, String detail) {
        try {
            return new JSONObject().put("errcode", code).put("errmsg", message).put("errdetail", detail);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(int code, JSONObject data) throws JSONException {
        JSONObject answer = status(code, "OK", "");
        return data == null ? answer : answer.put("data", data);
    }

    private static Order order(String orderId) {
        Order order = ORDERS.get(orderId);
        if (order == null) {
            order = new Order();
            ORDERS.put(orderId, order);
        }
        return order;
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
    }

    private static JSONObject decrypt(byte[] body) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(UPLOAD_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new JSONObject(new String(cipher.doFinal(body), StandardCharsets.UTF_8));
    }

    // ---- track service

    private static JSONObject trackUpload(Map<String, String> query, byte[] body) throws Exception {
        JSONObject upload = decrypt(body);
        String orderId = upload.getString("id");
        Order order = order(orderId);
        JSONObject track = order.track;
        String time = now();
        if (upload.has("points")) {
            track.put("points", upload.getString("points")).put("routetime", time)
                    .put("tollcost", upload.optInt("tollCost")).put("trafficlightcount", upload.optInt("trafficLightCount"));
        }
        if (upload.has("navipaths")) {
            track.put("navipaths", upload.getString("navipaths")).put("navipathstime", time);
        }
        if (upload.has("trafficstatus")) {
            track.put("trafficstatus", upload.getString("trafficstatus")).put("tstime", time);
        }
        if (upload.has("userinfos")) {
            track.put("userinfos", upload.getString("userinfos"));
        }
        int status = upload.optInt("orderstatus");
        if (track.optInt("orderstatus", -1) != status) {
            track.put("starttime", time);
        }
        track.put("orderstatus", status).put("position", upload.optString("position"))
                .put("direction", upload.optDouble("direction", 0)).put("distance", upload.optInt("distance"))
                .put("duration", upload.optInt("duration")).put("dataversion", upload.optString("dataversion"))
                .put("uploadtime", upload.optString("timestamp", time));
        order.trace.add(new JSONObject().put("location", upload.optString("position"))
                .put("locatetime", System.currentTimeMillis()).put("direction", upload.optDouble("direction", 0)));
        push(orderId, 1, "0", new JSONObject().put("dataType", "0_1").put("data", track));
        return ok(0, null);
    }

    /** Answers with the track; the route and traffic only when newer than what the asker holds. */
    private static JSONObject trackQuery(Map<String, String> query, byte[] body) throws Exception {
        Order order = ORDERS.get(query.get("id"));
        if (order == null || !order.track.has("position")) {
            return ok(0, null);
        }
        JSONObject data = new JSONObject(order.track.toString());
        long routeTime = number(query.get("yawtime"));
        if (number(data.optString("routetime")) < routeTime) {
            data.remove("points");
        }
        if (number(data.optString("navipathstime")) < routeTime) {
            data.remove("navipaths");
        }
        if (number(data.optString("tstime")) < number(query.get("tstime"))) {
            data.remove("trafficstatus");
        }
        return ok(0, data);
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** The order's driven trace between starttime and endtime (ms). */
    private static JSONObject traceSearch(Map<String, String> query, byte[] body) throws Exception {
        Order order = ORDERS.get(query.get("trname"));
        // the search works to the second
        long start = number(query.get("starttime")) / 1000;
        long end = number(query.get("endtime")) / 1000;
        JSONArray points = new JSONArray();
        if (order != null) {
            for (JSONObject point : order.trace) {
                long time = point.getLong("locatetime") / 1000;
                if (time >= start && time <= end) {
                    points.put(point);
                }
            }
        }
        if (points.length() == 0) {
            return ok(OK, new JSONObject().put("counts", 0));
        }
        JSONObject track = new JSONObject().put("trid", 1).put("trname", query.get("trname"))
                .put("counts", points.length()).put("time", end - start).put("points", points);
        return ok(OK, new JSONObject().put("counts", 1).put("tracks", new JSONArray().put(track)));
    }

    private static JSONObject userUpload(Map<String, String> query, byte[] body) throws Exception {
        JSONObject user = decrypt(body);
        USERS.put(user.getString("id"), user);
        push(user.getString("id"), 0, "0", new JSONObject().put("dataType", "0_3").put("data", user));
        return ok(OK, null);
    }

    private static JSONObject userQuery(Map<String, String> query, byte[] body) throws Exception {
        return ok(OK, USERS.get(query.get("id")));
    }

    /** A driver's order snapshot (a new state is pushed to the passenger), or a passenger's change. */
    private static JSONObject orderUpload(Map<String, String> query, byte[] body) throws Exception {
        JSONObject upload = decrypt(body);
        String orderId = upload.getString("id");
        if ("change".equals(upload.optString("type"))) {
            upload.remove("type");
            push(orderId, 0, "0", new JSONObject().put("dataType", "0_0").put("data", upload));
            return ok(OK, null);
        }
        Order order = order(orderId);
        boolean newState = order.snapshot == null || order.snapshot.optInt("orderstatus") != upload.optInt("orderstatus");
        order.snapshot = upload;
        if (newState) {
            push(orderId, 1, "1", new JSONObject().put("dataType", "0_2"));
        }
        return ok(OK, null);
    }

    private static JSONObject vehicleUpload(Map<String, String> query, byte[] body) throws Exception {
        JSONArray points = new JSONObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("data");
        for (int i = 0; i < points.length(); i++) {
            VEHICLES.put(points.getJSONObject(i).getString("vehicleId"), points.getJSONObject(i));
        }
        return ok(OK, null);
    }

    // ---- route service

    /** Two routes between start and end: the straight leg, and the legs over the corner. */
    private static JSONObject routeCalc(Map<String, String> query, byte[] body) throws Exception {
        double[] start = point(query.get("start"));
        double[] end = point(query.get("end"));
        List<List<double[]>> candidates = new ArrayList<>();
        List<double[]> straight = new ArrayList<>();
        straight.add(start);
        straight.add(end);
        candidates.add(straight);
        List<double[]> corner = new ArrayList<>();
        corner.add(start);
        corner.add(new double[]{end[0], start[1]});
        corner.add(end);
        candidates.add(corner);
        StringBuilder paths = new StringBuilder();
        for (List<double[]> route : candidates) {
            String routeId = String.valueOf(sNextId++);
            ROUTES.put(routeId, route);
            int length = (int) length(route);
            boolean first = paths.length() == 0;
            paths.append(first ? "" : "|").append(routeId).append('!').append(length).append('!')
                    .append((int) (length / SPEED)).append("!0!0!").append(first ? 1 : 0).append('!')
                    .append(encode(route));
        }
        return ok(OK, new JSONObject().put("paths", paths.toString()));
    }

    private static JSONObject routeBind(Map<String, String> query, byte[] body) throws Exception {
        Map<String, String> form = LoopbackServer.parseForm(new String(body, StandardCharsets.UTF_8));
        if (!ROUTES.containsKey(form.get("routeID"))) {
            return status(30001, "INVALID_ROUTE", "no route " + form.get("routeID"));
        }
        order(form.get("orderID")).boundRouteId = form.get("routeID");
        return ok(OK, null);
    }

    private static JSONObject routeIdQuery(Map<String, String> query, byte[] body) throws Exception {
        Order order = ORDERS.get(query.get("orderID"));
        if (order == null || order.boundRouteId == null) {
            return ok(OK, null);
        }
        return ok(OK, new JSONObject().put("routeId", order.boundRouteId).put("rank", 0));
    }

    /** The route for the navigation engine: its points as "lng,lat;..." text, Base64. */
    private static JSONObject routeRestore(Map<String, String> query, byte[] body) throws Exception {
        List<double[]> route = ROUTES.get(query.get("routeID"));
        if (route == null) {
            return status(30001, "INVALID_ROUTE", "no route " + query.get("routeID"));
        }
        String bytes = Base64.getEncoder().encodeToString(encode(route).getBytes(StandardCharsets.UTF_8));
        return ok(OK, new JSONObject().put("route", bytes).put("start", encode(route.subList(0, 1)))
                .put("end", encode(route.subList(route.size() - 1, route.size()))));
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        for (double[] point : points) {
            sb.append(sb.length() > 0 ? ";" : "").append(String.format(Locale.US, "%.6f,%.6f", point[0], point[1]));
        }
        return sb.toString();
    }

    /** Metres along the points (lng, lat), on a sphere. */
    private static double length(List<double[]> points) {
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            double lat1 = Math.toRadians(points.get(i - 1)[1]);
            double lat2 = Math.toRadians(points.get(i)[1]);
            double dLng = Math.toRadians(points.get(i)[0] - points.get(i - 1)[0]);
            double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
            length += 2 * 6371000d * Math.asin(Math.min(1, Math.sqrt(h)));
        }
        return length;
    }

    // ---- push server

    /** A message from one side of the order for the other. */
    private static JSONObject exchange(Map<String, String> query, byte[] body) throws Exception {
        JSONObject payload = new JSONObject(new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8));
        Object data = payload.opt("data");
        if (!(data instanceof JSONObject)) {
            return status(20000, "INVALID_PARAMS", "no data");
        }
        push(payload.getString("orderId"), payload.optInt("userType"), "0", (JSONObject) data);
        return ok(OK, null);
    }

    /** Sends the message to the other side of the order: live, or kept until they ask for it. */
    private static void push(String orderId, int fromUserType, String msgType, JSONObject arg) throws JSONException {
        String message = new JSONObject().put("tm", System.currentTimeMillis()).put("msgType", msgType)
                .put("msgId", String.valueOf(sNextId++)).put("app", APP).put("arg", arg.toString()).toString();
        for (PushClient client : CLIENTS.values()) {
            if (orderId.equals(client.orderId) && client.userType != fromUserType) {
                if (client.live != null) {
                    client.live.add(message);
                } else {
                    client.pending.add(message);
                }
            }
        }
    }

    /** GET holds the push line open; POST takes the client's "reset", "count" and "close". */
    private static void push(HttpExchange exchange) throws IOException {
        Map<String, String> query = LoopbackServer.parseForm(exchange.getRequestURI().getRawQuery());
        String userId = query.get("userId");
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                JSONObject request = new JSONObject(new String(LoopbackServer.readBody(exchange), StandardCharsets.UTF_8));
                synchronized (TraceServer.class) {
                    PushClient client = CLIENTS.get(userId);
                    if (client != null && client.live != null) {
                        if ("reset".equals(request.optString("op")) && !client.pending.isEmpty()) {
                            client.live.add(new JSONObject().put("app", APP).put("msgType", "reqUnReadMsgCount")
                                    .put("arg", String.valueOf(client.pending.size())).toString());
                        } else if ("close".equals(request.optString("op"))) {
                            client.live.add(END);
                            client.live = null;
                        } else if ("count".equals(request.optString("op"))) {
                            for (int i = request.optInt("count"); i > 0 && !client.pending.isEmpty(); i--) {
                                client.live.add(client.pending.remove(0));
                            }
                        }
                    }
                }
                LoopbackServer.respondJson(exchange, 200, ok(OK, null).toString());
            } catch (JSONException e) {
                LoopbackServer.respondJson(exchange, 200, status(20000, "INVALID_PARAMS", e.toString()).toString());
            }
            return;
        }
        LinkedBlockingQueue<String> live = new LinkedBlockingQueue<>();
        int clients = 0;
        synchronized (TraceServer.class) {
            PushClient client = CLIENTS.get(userId);
            if (client == null) {
                client = new PushClient();
                CLIENTS.put(userId, client);
            }
            client.orderId = query.get("orderId");
            client.userType = (int) number(query.get("userType"));
            client.live = live;
            for (PushClient other : CLIENTS.values()) {
                clients += other.live != null && client.orderId.equals(other.orderId) ? 1 : 0;
            }
            try {
                live.add(new JSONObject().put("op", "connected").put("userId", userId).put("clientCnt", clients).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, 0);
        String message = null;
        try (OutputStream out = exchange.getResponseBody()) {
            while (true) {
                // an empty line every second keeps the line alive and finds a client that left
                message = live.poll(1, TimeUnit.SECONDS);
                if (message == END) {
                    return;
                }
                out.write(((message == null ? "" : message) + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            // what the client did not get goes to its new line, or waits for its next one
            synchronized (TraceServer.class) {
                PushClient client = CLIENTS.get(userId);
                if (client.live == live) {
                    client.live = null;
                }
                List<String> undelivered = new ArrayList<>();
                if (message != null) {
                    undelivered.add(message);
                }
                live.drainTo(undelivered);
                for (String kept : undelivered) {
                    if (kept == END) {
                        continue;
                    }
                    if (client.live != null) {
                        client.live.add(kept);
                    } else {
                        client.pending.add(kept);
                    }
                }
            }
        }
    }
}
