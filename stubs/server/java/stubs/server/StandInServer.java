/*
 * Stand-in for the app's server, which is not to be had: a small HTTP server on this machine (the JDK's own), with an
 * in-memory store seeded from seed.json beside this class. It answers only the endpoints that the app's jobs call,
 * under /app/ as the real one does, in the server's envelope {success, message, data}. Every answer is computed from
 * the store and the request: lists are filtered and paged by the query, what is posted is stored and changes later
 * answers, an unknown key is refused. Tests start it in-process on a free localhost port; so does the start command.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer implements AutoCloseable {

    /** Page size of the paged lists (the app asks with offset = number of items it has). */
    public static final int PAGE_SIZE = 10;

    /** A refusal: the HTTP status and the message the server puts in its envelope. */
    public static final class ApiError extends Exception {
        final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One call as the handlers see it. */
    public static final class Call {
        public final String method;
        public final Matcher path;
        public final Map<String, List<String>> query;
        public final HttpExchange exchange;
        public final JsonElement body;

        Call(String method, Matcher path, Map<String, List<String>> query, HttpExchange exchange, JsonElement body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.exchange = exchange;
            this.body = body;
        }

        public String query(String name) {
            List<String> values = query.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public int queryInt(String name, int fallback) {
            String value = query(name);
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String path(int group) {
            return path.group(group);
        }
    }

    interface Handler {
        JsonElement handle(Call call) throws ApiError;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile((path.startsWith("/") ? "" : "/app/") + path.replaceAll("\\{[^/]+}", "([^/]+)"));
            this.handler = handler;
        }
    }

    private final JsonObject store;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    private StandInServer(JsonObject store) throws IOException {
        this.store = store;
        this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.http.createContext("/", this::serve);
        this.http.createContext("/files/", exchange -> DocumentRoutes.serveFile(this, exchange));
        this.http.createContext("/survey/", exchange -> SurveyRoutes.servePage(this, exchange));
        Routes.register(this);
    }

    /** Starts a server on a free localhost port with a fresh copy of the seed data. */
    public static StandInServer start() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            StandInServer server = new StandInServer(seed);
            server.http.start();
            return server;
        }
    }

    /** The server's root address, for the app's "app.server_url" setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The live store, so that a test can look at what the app changed. */
    public JsonObject store() {
        return store;
    }

    /** Each call served so far, as "METHOD /path?query". */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    @Override
    public void close() {
        http.stop(0);
    }

    /** A route under /app/; a path that starts with "/" is served from the root, as the app's absolute paths ask. */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        int status = 200;
        JsonObject envelope = new JsonObject();
        try {
            byte[] bytes = exchange.getRequestBody().readAllBytes();
            JsonElement body = bytes.length == 0 || !isJson(exchange) ? JsonNull.INSTANCE : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            JsonElement data = null;
            boolean found = false;
            synchronized (store) {
                for (Route route : routes) {
                    Matcher m = route.pattern.matcher(path);
                    if (route.method.equals(method) && m.matches()) {
                        data = route.handler.handle(new Call(method, m, parseQuery(rawQuery), exchange, body));
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                throw new ApiError(404, "Not found: " + method + " " + path);
            }
            envelope.addProperty("success", true);
            envelope.addProperty("message", "");
            envelope.add("data", data == null ? JsonNull.INSTANCE : data);
        } catch (ApiError e) {
            status = e.status;
            envelope.addProperty("success", false);
            envelope.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            envelope.addProperty("success", false);
            envelope.addProperty("message", "Bad request: " + e);
        }
        // Listed once served, so that a test that sees the call sees what it changed.
        synchronized (this) {
            calls.add(method + " " + path + (rawQuery == null ? "" : "?" + rawQuery));
        }
        byte[] out = new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** File uploads (PUT to a signed URL) carry the file, not JSON. */
    private static boolean isJson(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        return type == null || type.contains("json");
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> query = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    // ---- helpers for the routes ----

    JsonArray list(String name) {
        if (!store.has(name)) {
            store.add(name, new JsonArray());
        }
        return store.getAsJsonArray(name);
    }

    JsonObject object(String name) {
        if (!store.has(name)) {
            store.add(name, new JsonObject());
        }
        return store.getAsJsonObject(name);
    }

    /** The page of items that starts at the call's offset. */
    static JsonArray page(JsonArray items, Call call) {
        int offset = Math.max(0, call.queryInt("offset", 0));
        JsonArray page = new JsonArray();
        for (int i = offset; i < items.size() && i < offset + PAGE_SIZE; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    /** The items whose named text fields contain the search text (all items for an empty search). */
    static JsonArray search(JsonArray items, String text, String... fields) {
        if (text == null || text.trim().isEmpty()) {
            return items;
        }
        String needle = text.trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            for (String field : fields) {
                JsonElement value = item.getAsJsonObject().get(field);
                if (value != null && value.isJsonPrimitive() && value.getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(item);
                    break;
                }
            }
        }
        return found;
    }

    static JsonObject byId(JsonArray items, String idField, String id) throws ApiError {
        for (JsonElement item : items) {
            JsonElement value = item.getAsJsonObject().get(idField);
            if (value != null && value.getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        throw new ApiError(404, "No item " + id);
    }

    /** The next free integer id in a list. */
    static int nextId(JsonArray items) {
        int max = 0;
        for (JsonElement item : items) {
            JsonElement id = item.getAsJsonObject().get("id");
            if (id != null && id.isJsonPrimitive()) {
                max = Math.max(max, id.getAsInt());
            }
        }
        return max + 1;
    }
}
