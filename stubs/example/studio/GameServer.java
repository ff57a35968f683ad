/*
 * Stand-in for the game's server (www.studio.example, not served here): a plain HTTP server on
 * loopback, reached through the JVM's proxy setting (http.proxyHost/http.proxyPort), so the
 * addresses stay as the code names them. christmascrush/get.php answers a coupon code from its
 * table as cMenu.decrypt and processCoupon read it (the fields and their md5, each character
 * shifted by a character of the code, in Base64), the debug code with the debug answer and any
 * other code with "ERROR"; solitaire/logs/log.php prints the error reports. What it did is printed
 * and kept in log.
 */
package example.studio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
    /** Coupon codes and what they give, in the order processCoupon rebuilds its md5 from. */
    public static final Map<String, String> COUPONS = Map.of(
            "XMAS2026", "hammers=5&bombs=4&crossbombs=3&presents=2&hourglasses=1&level=9&wasAnyPurchase=0&ornament=1,2",
            "SNOWMAN", "hammers=10&bombs=0&crossbombs=0&presents=0&hourglasses=10&level=0&wasAnyPurchase=0&ornament=0");
    public static final String DEBUG_CODE = "ELFDEBUG", DEBUG_ANSWER = "YOUR_COUPON_SECRET";

    public final List<String> log = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/christmascrush/get.php", exchange -> {
            String code = params(exchange.getRequestURI().getRawQuery()).getOrDefault("code", "");
            String answer = code.equals(DEBUG_CODE) ? DEBUG_ANSWER : COUPONS.containsKey(code) ? encode(COUPONS.get(code), code) : "ERROR";
            answer(exchange, "coupon " + code + ": " + (COUPONS.containsKey(code) ? COUPONS.get(code) : answer), answer);
        });
        server.createContext("/solitaire/logs/log.php", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String report = new String(Base64.getMimeDecoder().decode(params(body).getOrDefault("log", "")), StandardCharsets.UTF_8);
            answer(exchange, "error report: " + report, "OK");
        });
    }

    /** Starts the server on a free port of the loopback address. */
    public static GameServer start() throws IOException {
        GameServer game = new GameServer();
        game.server.start();
        return game;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, String what, String answer) throws IOException {
        System.out.println("[SERVER] " + what);
        log.add(what);
        byte[] bytes = answer.getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null)
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return params;
    }

    /** The fields with their md5, each character i shifted by the code's character (i - 1) mod its length, as cMenu.decrypt undoes it. */
    static String encode(String fields, String code) {
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(fields.getBytes(StandardCharsets.UTF_8))) md5.append(String.format("%02x", b));
            String plain = fields + "&md5=" + md5;
            byte[] shifted = new byte[plain.length()];
            for (int i = 0; i < shifted.length; i++) shifted[i] = (byte) (plain.charAt(i) + code.charAt((i + code.length() - 1) % code.length()));
            return Base64.getEncoder().encodeToString(shifted);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
