package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's own backend and for the outside web services it calls (map web
 * services, Foursquare, flight status): a small HTTP server on this machine. Requests to the app
 * API (any path holding "mobileapi") are dispatched by their "type" parameter; the others by path.
 * Its data are the JSON files in stubs/backend/, read again by {@link #reset()}.
 */
public class Backend {

    /** Answers one request: a JSONObject, a JSONArray, a String or the bytes of an image. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static Backend instance;
    private final HttpServer server;
    private final Map<String, Handler> types = new HashMap<>();
    private final Map<String, Handler> paths = new HashMap<>();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        Store.reset();
        SettingsApi.register(this);
        WalletApi.register(this);
        HomeApi.register(this);
        MapsApi.register(this);
        PlacesApi.register(this);
        BookingApi.register(this);
        PaymentApi.register(this);
        TripApi.register(this);
        FavouriteApi.register(this);
        AccountApi.register(this);
        SignupApi.register(this);
        SosApi.register(this);
        FoursquareApi.register(this);
        server.start();
    }

    /** Starts the server once on this port (later calls return the running one). */
    public static synchronized Backend start(int port) throws IOException {
        if (instance == null) instance = new Backend(port);
        return instance;
    }

    /** This server's address, "http://127.0.0.1:port". */
    public static String url() {
        return "http://127.0.0.1:" + instance.server.getAddress().getPort();
    }

    /** Reads the data files again, dropping every change made since. */
    public static void reset() {
        Store.reset();
    }

    public void type(String type, Handler handler) {
        types.put(type, handler);
    }

    /** A handler for every path that starts with this prefix (the longest prefix wins). */
    public void path(String prefix, Handler handler) {
        paths.put(prefix, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        Object reply;
        try {
            Request request = new Request(exchange.getRequestURI().getPath(),
                    parse(exchange.getRequestURI().getRawQuery()), read(exchange.getRequestBody()));
            Handler handler = null;
            if (request.path.contains("mobileapi")) {
                handler = types.get(request.query.get("type"));
            } else {
                String best = null;
                for (String prefix : paths.keySet())
                    if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length()))
                        best = prefix;
                if (best != null) handler = paths.get(best);
            }
            if (handler == null) {
                code = 404;
                reply = "no handler for " + exchange.getRequestURI();
            } else {
                reply = handler.handle(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/png"
                : String.valueOf(reply).startsWith("<") ? "text/xml" : "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    static Map<String, String> parse(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    /** One request: its path, query parameters and JSON body ({} when there is none). */
    public static class Request {
        public final String path;
        public final Map<String, String> query;
        public final JSONObject body;

        Request(String path, Map<String, String> query, String body) throws Exception {
            this.path = path;
            this.query = query;
            String trimmed = body.trim();
            this.body = trimmed.startsWith("{") ? new JSONObject(trimmed) : new JSONObject(parse(trimmed));
        }

        /** A value from the body, else from the query, else "". */
        public String param(String name) {
            if (body.has(name)) return body.optString(name);
            String value = query.get(name);
            return value == null ? "" : value;
        }
    }

    /** The number a request's text holds, 0 when it holds none. */
    public static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A reply {"status": status, "message": message}. */
    public static JSONObject reply(int status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }
}
