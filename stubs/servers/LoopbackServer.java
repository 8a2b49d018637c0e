/*
 * Stand-in infrastructure: the one HTTP server on loopback that hosts the small replacements of
 * the app's servers (each registers its paths here). Starting it points the app's requests at it
 * through the HttpService setting.
 */
package servers;

import com.autonavi.core.network.inter.HttpService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public final class LoopbackServer {
    private static HttpServer sServer;

    /**
     * Starts the server once and sets the app's server setting to it; returns its base URL.
     */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.setExecutor(Executors.newCachedThreadPool());
            sServer.start();
        }
        String url = "http://127.0.0.1:" + sServer.getAddress().getPort();
        System.setProperty(HttpService.SERVER_SETTING, url);
        return url;
    }

    /** Serves a path (and what lies below it) with the handler, in place of an earlier one. */
    public static synchronized void register(String path, HttpHandler handler) throws IOException {
        start();
        try {
            sServer.removeContext(path);
        } catch (IllegalArgumentException e) {
            // not served yet
        }
        sServer.createContext(path, handler);
    }

    /** The request body, gunzipped when its Content-Encoding says gzip. */
    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return HttpService.readAll(in);
    }

    /** Decodes "a=1&b=2" into a map. */
    public static Map<String, String> parseForm(String query) {
        Map<String, String> form = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return form;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    public static void respond(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void respondJson(HttpExchange exchange, int status, String json) throws IOException {
        respond(exchange, status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }
}
