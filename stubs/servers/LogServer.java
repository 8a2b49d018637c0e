/*
 * Stand-in for the cloud-log server: a small replacement on the loopback server. It checks each
 * uploaded batch (MD5 of the content, and the RSA signature made with the public key whose private
 * half and salt it is given), stores the batches it accepts and answers {"code":1} for them.
 */
package servers;

import android.util.Base64;

import com.autonavi.minimap.util.MD5Util;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

public final class LogServer {
    public static final String PATH = "/api/v1/cloudlog/upload";
    /** The content of each batch accepted, in order. */
    public static final List<String> BATCHES = new CopyOnWriteArrayList<>();

    public static void start(String salt, PrivateKey key) throws IOException {
        BATCHES.clear();
        LoopbackServer.register(PATH, exchange -> {
            Map<String, String> query = LoopbackServer.parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = LoopbackServer.parseForm(new String(LoopbackServer.readBody(exchange), StandardCharsets.UTF_8));
            String content = form.get("content");
            String md5 = form.get("md5");
            String factors = exchange.getRequestHeaders().getFirst("_yy_eid") + query.get("diu") + md5;
            if (content == null || !MD5Util.getStringMD5(content).equals(md5) || !signed(exchange, factors, salt, key)) {
                LoopbackServer.respondJson(exchange, 403, "{\"code\":0,\"message\":\"rejected\"}");
                return;
            }
            BATCHES.add(content);
            LoopbackServer.respondJson(exchange, 200, "{\"code\":1,\"message\":\"stored\"}");
        });
    }

    /**
     * Whether the request's _yy_sign header is the MD5 of the joined sign factors, "@" and the salt,
     * encrypted with the public half of the key.
     */
    static boolean signed(HttpExchange exchange, String factors, String salt, PrivateKey key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            String signed = new String(cipher.doFinal(Base64.decode(exchange.getRequestHeaders().getFirst("_yy_sign"), Base64.DEFAULT)), StandardCharsets.UTF_8);
            return signed.equals(MD5Util.getStringMD5(factors + "@" + salt));
        } catch (Exception e) {
            return false;
        }
    }
}
