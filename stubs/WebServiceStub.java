/*
 * Stand-in for the app's web service, which can't be had here. It answers ApiTask's form POST
 * type=getGoogleNavTripToken with a trip token computed from the posted member, user type and
 * trip, and an error answer with a label key when the member or trip is missing or the type is
 * unknown. Run by hand: java stubs/WebServiceStub.java [port]; the tests start it themselves.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

public class WebServiceStub {

    /** The port the app's APP_SERVER_URL names. */
    public static final int DEFAULT_PORT = 8095;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", WebServiceStub::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Web service stand-in on http://localhost:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] body = answer(form).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String answer(Map<String, String> form) {
        if (!"getGoogleNavTripToken".equals(form.get("type"))) {
            return error("LBL_UNKNOWN_REQUEST");
        }
        String memberId = form.getOrDefault("iMemberId", "");
        String userType = form.getOrDefault("UserType", "");
        String tripId = form.getOrDefault("iTripId", "");
        if (memberId.isBlank() || tripId.isBlank()) {
            return error("LBL_TRIP_DETAILS_MISSING");
        }
        return "{\"Action\":\"1\",\"tripToken\":\"" + tripToken(memberId, userType, tripId) + "\"}";
    }

    /** The first 16 bytes of SHA-256 over member, user type and trip, in hex. */
    public static String tripToken(String memberId, String userType, String tripId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((memberId + ":" + userType + ":" + tripId).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest, 0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(String labelKey) {
        return "{\"Action\":\"0\",\"message\":\"" + labelKey + "\"}";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
