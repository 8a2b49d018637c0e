/*
 * Stand-in for the location server (a small working replacement on the loopback server): it
 * locates a scan from the access points and cells it has been given positions for, and keeps
 * what it is sent - the decoded location requests, the uploads of locally found fixes and the
 * counters and events of the upload channel - for a test or the start to read back.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import com.autonavi.core.network.inter.HttpService;

public final class LocationServer {
    /** The error codes of an answer: the request could not be read, or no position is known for the scan. */
    private static final int PARSE_ERROR = 7;
    private static final int NO_POSITION = 8;

    private static final Map<String, double[]> sPositions = new ConcurrentHashMap<>();
    public static final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> uploads = new CopyOnWriteArrayList<>();
    public static final List<String> tunnel = new CopyOnWriteArrayList<>();

    public static void start() throws IOException {
        LoopbackServer.register("/location/locate", LocationServer::locate);
        LoopbackServer.register("/location/upload", LocationServer::upload);
        LoopbackServer.register("/location/uptunnel", exchange -> {
            tunnel.add(new String(LoopbackServer.readBody(exchange), StandardCharsets.UTF_8));
            LoopbackServer.respond(exchange, 200, new byte[0], "text/plain");
        });
    }

    /** Gives the server the position of an access point (its MAC) or a cell ("mcc-mnc-lac-cid"). */
    public static void place(String key, double lat, double lon) {
        sPositions.put(key, new double[] {lat, lon});
    }

    private static void locate(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(new String(unzip(LoopbackServer.readBody(exchange)), StandardCharsets.UTF_8));
            requests.add(request);
            answer.put("csid", request.optString("csid"));
            JSONObject fps = request.getJSONObject("fps");
            List<double[]> known = known(fps.getJSONArray("wifi"), false);
            float acc = known.size() >= 2 ? 30 : 80;
            if (known.isEmpty()) {
                known = known(fps.getJSONArray("cells"), true);
                acc = 500;
            }
            if (known.isEmpty()) {
                known = known(fps.getJSONArray("nbr"), true);
                acc = 1000;
            }
            if (known.isEmpty()) {
                answer.put("errorCode", NO_POSITION);
            } else {
                double lat = 0;
                double lon = 0;
                for (double[] position : known) {
                    lat += position[0] / known.size();
                    lon += position[1] / known.size();
                }
                answer.put("lat", lat).put("lon", lon).put("acc", acc).put("type", "network").put("errorCode", 0);
            }
        } catch (JSONException | IOException e) {
            try {
                answer.put("errorCode", PARSE_ERROR);
            } catch (JSONException ignored) {
                // a number
            }
        }
        LoopbackServer.respondJson(exchange, 200, answer.toString());
    }

    private static List<double[]> known(JSONArray entries, boolean cells) throws JSONException {
        List<double[]> known = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String key = cells ? entry.getInt("mcc") + "-" + entry.getInt("mnc") + "-" + entry.getInt("lac") + "-" + entry.getInt("cid")
                    : entry.getString("mac");
            if (sPositions.containsKey(key)) {
                known.add(sPositions.get(key));
            }
        }
        return known;
    }

    /** An upload is packed parts (type byte, length, bytes): the Base64 fix, the encoded scan, the city code. */
    private static void upload(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(LoopbackServer.readBody(exchange)));
        List<byte[]> parts = new ArrayList<>();
        while (in.available() > 0) {
            in.readByte();
            byte[] part = new byte[in.readInt()];
            in.readFully(part);
            parts.add(part);
        }
        try {
            uploads.add(new JSONObject().put("loc", new JSONObject(new String(Base64.getDecoder().decode(parts.get(0)), StandardCharsets.UTF_8)))
                    .put("request", new JSONObject(new String(unzip(parts.get(1)), StandardCharsets.UTF_8)))
                    .put("citycode", new String(parts.get(2), StandardCharsets.UTF_8)));
            LoopbackServer.respond(exchange, 200, new byte[0], "text/plain");
        } catch (JSONException | RuntimeException e) {
            LoopbackServer.respond(exchange, 400, new byte[0], "text/plain");
        }
    }

    /** The encoded request, gunzipped when it is gzip. */
    private static byte[] unzip(byte[] body) throws IOException {
        if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            return HttpService.readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        return body;
    }
}
