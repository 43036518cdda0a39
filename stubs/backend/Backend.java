/*
 * Stand-in for the group-buying server the app talks to (api.php?r=<route>): a small working
 * replacement on loopback. It serves the routes the app calls from data.json, loaded at start, and
 * keeps what the app posts in memory. Reply keys are the Java field names the app reads; the
 * success status of each route is the one its caller compares with.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import desire.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

public class Backend {

    /** Success status as each caller reads it: most compare with "ok", some with "". */
    static final String OK = "ok", BLANK = "";

    final JsonObject data = new JsonObject();
    final String dataDir;
    private final HttpServer server;
    private final Set<String> tokens = new HashSet<String>();
    /** The account id each token is logged in as. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, Function<Map<String, String>, JsonObject>> routes = new HashMap<>();
    private final Map<String, Function<Map<String, String>, byte[]>> files = new HashMap<>();
    /** The pictures uploaded, by the image id each was given. */
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    /** Loads every .json file in the data file's folder, each adding its top-level keys. */
    public Backend(String dataFile, int port) throws IOException {
        dataDir = Paths.get(dataFile).toAbsolutePath().getParent().toString();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Paths.get(dataDir), "*.json")) {
            for (Path file : files) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        data.add(entry.getKey(), entry.getValue());
                    }
                }
            }
        }
        routes.put("/place/citys", p -> ok(OK, "cities", data.get("cities")));
        routes.put("/place/geo", p -> city(p.get("city")));
        routes.put("/catalog/mixed", p -> ok(BLANK, "data", data.get("categories")));
        routes.put("/sort/keys", p -> ok(BLANK, "data", data.get("sortKeys")));
        routes.put("/contact/info", p -> ok(BLANK, "data", data.get("contact")));
        routes.put("/ad/d0", p -> {
            JsonObject advert = new JsonObject();
            advert.addProperty("interval", 5);
            advert.add("items", inCity(data.getAsJsonArray("banners"), p.get("city_id")));
            return ok(OK, "advert", advert);
        });
        routes.put("/catalog/hot", p -> ok(OK, "categories", data.get("hotCategories")));
        routes.put("/special/all", p -> ok(OK, "topics", data.get("topics")));
        Deals.register(this);
        Sellers.register(this);
        Accounts.register(this);
        Shop.register(this);
        Orders.register(this);
        Promotions.register(this);
        Misc.register(this);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Serves a route: the handler gets the request's params and returns the reply. Several
     * features may serve one route (the payment routes serve every kind of order): the handler
     * registered last answers first, and one that answers "not.found" hands on to the one before.
     */
    void route(String path, Function<Map<String, String>, JsonObject> handler) {
        Function<Map<String, String>, JsonObject> earlier = routes.get(path);
        routes.put(path, earlier == null ? handler : p -> {
            JsonObject reply = handler.apply(p);
            return reply.has("errorCode") && "not.found".equals(reply.get("errorCode").getAsString()) ? earlier.apply(p) : reply;
        });
    }

    /** Serves a route through route(); a handler answering null gives "not.found", a refusal its code. */
    void serve(String path, Function<Map<String, String>, JsonObject> handler) {
        route(path, p -> {
            try {
                JsonObject reply = handler.apply(p);
                return reply != null ? reply : fail("not.found");
            } catch (Refusal refusal) {
                return fail(refusal.getMessage());
            }
        });
    }

    /** Serves a route that answers with a file's bytes (404 when the handler gives null). */
    void file(String path, Function<Map<String, String>, byte[]> handler) {
        files.put(path, handler);
    }

    /** A route's answer to the request, for a route that tells what another one lists. */
    JsonObject answer(String path, Map<String, String> params) {
        return routes.get(path).apply(params);
    }

    /** The account the request's token is logged in as, or null. */
    JsonObject account(Map<String, String> params) {
        return find("accounts", sessions.get(params.get("token")));
    }

    void login(Map<String, String> params, String accountId) {
        sessions.put(params.get("token"), accountId);
    }

    void logout(Map<String, String> params) {
        sessions.remove(params.get("token"));
    }

    /** The item with the given id in a list of the data, or null. */
    JsonObject find(String list, String id) {
        if (!data.has(list)) {
            return null;
        }
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The address the app is pointed at through the tg.api.root setting. */
    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php/?";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        byte[] posted = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(posted, type.substring(type.indexOf("boundary=") + 9), params);
        } else {
            parse(new String(posted, StandardCharsets.UTF_8), params);
        }
        String route = params.get("r");
        JsonObject reply;
        if ("/image/get".equals(route)) {
            image(exchange, params.get("id"));
            return;
        } else if (files.containsKey(route) && tokens.contains(params.get("token"))) {
            byte[] file = files.get(route).apply(params);
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            exchange.getResponseBody().write(file == null ? new byte[0] : file);
            exchange.close();
            return;
        } else if ("/token/get".equals(route)) {
            reply = token(params);
        } else if (!routes.containsKey(route)) {
            reply = fail("not.found");
        } else if (!tokens.contains(params.get("token"))) {
            reply = fail("token.invalid");
        } else {
            reply = routes.get(route).apply(params);
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The picture of an image id: one uploaded, or a plain placeholder for one the data holds. */
    private void image(HttpExchange exchange, String id) throws IOException {
        boolean known = data.getAsJsonArray("images").contains(new JsonPrimitive(String.valueOf(id)));
        byte[] body = uploads.containsKey(id) ? uploads.get(id) : known ? Files.readAllBytes(Paths.get(dataDir, "image.png")) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The items whose city is the given city id. */
    private static JsonArray inCity(JsonArray items, String city) {
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("city").getAsString().equals(city)) {
                found.add(item);
            }
        }
        return found;
    }

    /** The items on a page (the first is 1) of the given size; none past the last. */
    static JsonArray slice(List<? extends JsonElement> items, int page, int size) {
        JsonArray part = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(items.size(), page * size); i++) {
            part.add(items.get(i));
        }
        return part;
    }

    /** A token for a client that signs the time with the app's code and secret key. */
    private JsonObject token(Map<String, String> p) {
        String appcode = data.get("appcode").getAsString();
        String sign = MD5Util.md5(p.get("time") + ":" + appcode + "/" + data.get("secret").getAsString());
        if (!appcode.equals(p.get("appcode")) || !sign.equalsIgnoreCase(p.get("sign"))) {
            return fail("token.sign");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        JsonObject reply = ok(OK, "data", null);
        reply.addProperty("data", token);
        return reply;
    }

    /** The districts of a city, each with its streets. */
    private JsonObject city(String id) {
        for (JsonElement city : data.getAsJsonArray("cities")) {
            JsonObject c = city.getAsJsonObject();
            if (c.get("id").getAsString().equals(id)) {
                JsonObject info = c.deepCopy();
                JsonArray groups = data.getAsJsonObject("districts").getAsJsonArray(id);
                info.add("groups", groups == null ? new JsonArray() : groups);
                info.add("areas", info.get("groups"));
                return ok(BLANK, "data", info);
            }
        }
        return fail("not.found");
    }

    static JsonObject ok(String status, String field, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.add(field, value);
        return reply;
    }

    /** A failed reply carries its code under every name the app reads an error by. */
    static JsonObject fail(String code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "failed");
        for (String name : new String[] {"error", "errorCode", "code", "message", "errorMessage"}) {
            reply.addProperty(name, code);
        }
        return reply;
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Multipart form data, as the app sends a picture with its fields: a field is read as text, a
     * file is kept as a picture and its field gets the picture's image id.
     */
    private void multipart(byte[] body, String boundary, Map<String, String> into) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0) {
                continue;
            }
            String head = part.substring(0, start);
            byte[] value = part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String name = head.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                String id = "upload" + (uploads.size() + 1);
                uploads.put(id, value);
                data.getAsJsonArray("images").add(id);
                into.put(name, id);
            } else {
                into.put(name, new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server alone: java backend.Backend [data file] [port]. */
    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? args[0] : "stubs/backend/data.json",
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("backend at " + backend.root());
    }

    /** Refuses the request with the error code unless the condition holds; serve() answers it. */
    static void check(boolean condition, String code) {
        if (!condition) {
            throw new Refusal(code);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A field as text; "" when the item or the field is missing or null. */
    static String text(JsonObject item, String field) {
        JsonElement value = item == null ? null : item.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A request the rules refuse, with the error code to answer. */
    static class Refusal extends RuntimeException {
        Refusal(String code) {
            super(code);
        }
    }
}
