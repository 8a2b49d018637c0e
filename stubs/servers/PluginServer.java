/*
 * Stand-in for the plugin server (a small working replacement on the loopback server): it serves
 * the plugin files named in a plugin config at the paths of their URLs, and keeps the paths asked
 * for, for a test or the start to read back.
 */
package servers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PluginServer {
    private static final Map<String, byte[]> sFiles = new ConcurrentHashMap<>();
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    public static void start() throws IOException {
        LoopbackServer.register("/icecream/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] file = sFiles.get(path);
            LoopbackServer.respond(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
        });
    }

    /**
     * Serves, for each plugin of the config ({"icecream":{"pa":[{"n":..,"url":..}]}}), the file
     * of that name from the given ones at its URL's path; a plugin with no file is not found.
     */
    public static void serve(JSONObject config, Map<String, byte[]> files) throws JSONException {
        sFiles.clear();
        JSONArray plugins = config.getJSONObject("icecream").getJSONArray("pa");
        for (int i = 0; i < plugins.length(); i++) {
            JSONObject plugin = plugins.getJSONObject(i);
            byte[] file = files.get(plugin.getString("n"));
            if (file != null) {
                sFiles.put(URI.create(plugin.getString("url")).getPath(), file);
            }
        }
    }
}
