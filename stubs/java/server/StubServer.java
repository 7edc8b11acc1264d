/*
 * Stand-in for the app's servers (attendance, group invites, persons, meeting). Not the real
 * service: a small HTTP server on a free loopback port, holding its data in memory (seeded from a
 * JSON file or string) and doing the work each endpoint's callers expect. Every answer is the one
 * envelope the network SDK reads: {"success": bool, "errorCode": int, "error": msg, "data": x}.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    /** A request as an endpoint sees it. */
    public static class Call {
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public String body = "";

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /** An error answer with its code. */
    public static class Failure extends RuntimeException {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One endpoint: returns the answer's data (a JsonElement, String or null). */
    public interface Endpoint {
        Object handle(Call call, JsonObject data);
    }

    private final HttpServer http;
    /** The in-memory data, one member per area, as the seed gives it. */
    private final JsonObject data;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    private StubServer(JsonObject seed) throws IOException {
        this.data = seed;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static StubServer start(String seedJson) throws IOException {
        StubServer server = new StubServer(JsonParser.parseString(seedJson).getAsJsonObject());
        // Each area's endpoints.
        AttendEndpoints.register(server);
        InviteEndpoints.register(server);
        MeetingEndpoints.register(server);
        return server;
    }

    public static StubServer startWithFile(String seedPath) throws IOException {
        return start(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
    }

    public String getHost() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized JsonObject getData() {
        return data;
    }

    public void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject envelope = new JsonObject();
        try {
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
            if (endpoint == null) {
                throw new Failure(404, "no such endpoint: " + exchange.getRequestURI().getPath());
            }
            Call call = new Call();
            decode(exchange.getRequestURI().getRawQuery(), call.query);
            for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
                call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            call.body = read(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                decode(call.body, call.form);
            }
            Object result;
            synchronized (this) {
                result = endpoint.handle(call, data);
            }
            envelope.addProperty("success", true);
            envelope.addProperty("errorCode", 0);
            envelope.add("data", result instanceof JsonElement ? (JsonElement) result
                    : result == null ? null : new Gson().toJsonTree(result));
        } catch (Failure f) {
            envelope.addProperty("success", false);
            envelope.addProperty("errorCode", f.code);
            envelope.addProperty("error", f.getMessage());
        } catch (RuntimeException e) {
            envelope.addProperty("success", false);
            envelope.addProperty("errorCode", 400);
            envelope.addProperty("error", String.valueOf(e.getMessage()));
        }
        byte[] out = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }

    private static void decode(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
