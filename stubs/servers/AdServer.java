/*
 * Stand-in for the ad server: a plain replacement on the loopback server. It answers the app's
 * splash data request with the ad data it is given ({"code":1,"data":...}, data "" when it has none)
 * and serves the files given under their paths. It keeps the headers of each data request.
 */
package servers;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer {
    public static final String PATH = "/api/v1/ops/res/getOpenScreen";
    /** The "channel" and "_yy_eid" headers of each data request, in order. */
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static volatile String sData = "";

    /**
     * Serves data (the ad JSON, or "" for none) and each file under its path (as "/public/a.png").
     */
    public static void start(String data, Map<String, byte[]> files) throws IOException {
        sData = data;
        REQUESTS.clear();
        LoopbackServer.register(PATH, exchange -> {
            REQUESTS.add("channel=" + exchange.getRequestHeaders().getFirst("channel")
                    + " _yy_eid=" + exchange.getRequestHeaders().getFirst("_yy_eid"));
            LoopbackServer.respondJson(exchange, 200, "{\"code\":1,\"data\":" + (sData.isEmpty() ? "\"\"" : sData) + "}");
        });
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            LoopbackServer.register(file.getKey(), exchange -> LoopbackServer.respond(exchange, 200, file.getValue(), "application/octet-stream"));
        }
    }
}
