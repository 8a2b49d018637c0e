/*
 * Stand-in for the account server's push binding: a small replacement on the loopback server. It
 * checks each binding's gateway signature (over _yy_eid, deviceId and deviceType, made with the
 * salt and the public key whose private half it is given), keeps the binding of each device id to
 * the user of the request's login token (the latest one wins) and answers {"code":1}.
 */
package servers;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountServer {
    public static final String PATH = "/api/v1/common/notify/userbind";
    /** Device id to its binding: deviceType, user (the login token) and diu. */
    public static final Map<String, Map<String, String>> BINDINGS = new ConcurrentHashMap<>();

    public static void start(String salt, PrivateKey key) throws IOException {
        BINDINGS.clear();
        LoopbackServer.register(PATH, exchange -> {
            Map<String, String> query = LoopbackServer.parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = LoopbackServer.parseForm(new String(LoopbackServer.readBody(exchange), StandardCharsets.UTF_8));
            String deviceId = form.get("deviceId");
            String factors = exchange.getRequestHeaders().getFirst("_yy_eid") + deviceId + form.get("deviceType");
            if (deviceId == null || deviceId.isEmpty() || !LogServer.signed(exchange, factors, salt, key)) {
                LoopbackServer.respondJson(exchange, 403, "{\"code\":0,\"message\":\"rejected\"}");
                return;
            }
            String user = exchange.getRequestHeaders().getFirst("_yy_tk");
            BINDINGS.put(deviceId, Map.of("deviceType", form.get("deviceType"), "user", user == null ? "" : user, "diu", String.valueOf(query.get("diu"))));
            LoopbackServer.respondJson(exchange, 200, "{\"code\":1,\"message\":\"bound\"}");
        });
    }
}
