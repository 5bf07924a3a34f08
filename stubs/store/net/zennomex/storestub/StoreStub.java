// Stand-in for the store server, which can't be had here: a small working server on 127.0.0.1
// that answers the store protocol (form POSTs, App-Ctrl / App-Action headers, JSON replies) from
// store-data.json beside it, and serves the download files it makes when it starts.
package net.zennomex.storestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StoreStub {
    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> devices = new ArrayList<>();
    /** Every request: its form fields, and "App" for controller/action. */
    private final List<Map<String, String>> requests = new ArrayList<>();

    public static StoreStub start() throws IOException {
        return new StoreStub();
    }

    private StoreStub() throws IOException {
        try (InputStream in = StoreStub.class.getResourceAsStream("store-data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/apiv3/", this::api);
        server.createContext("/files/", this::file);
        server.start();
        for (JsonElement app : data.getAsJsonArray("apps")) {
            makeFile(app.getAsJsonObject());
        }
    }

    /** The fields of the newest request for controller/action, or null when none came. */
    public synchronized Map<String, String> last(String call) {
        Map<String, String> found = null;
        for (Map<String, String> request : requests) {
            if (request.get("App").equals(call)) {
                found = request;
            }
        }
        return found;
    }

    /** How many requests came for controller/action. */
    public synchronized int count(String call) {
        int n = 0;
        for (Map<String, String> request : requests) {
            if (request.get("App").equals(call)) {
                n++;
            }
        }
        return n;
    }

    public String url() {
        return base() + "apiv3/";
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The bytes the stub serves for a download file name. */
    public byte[] file(String name) {
        return files.get(name);
    }

    // ---- files: an .apk is the app's own bytes; an .xapk a zip of APKs and an OBB file
    private void makeFile(JsonObject app) throws IOException {
        String name = app.get("File").getAsString();
        String pkg = attributes(app).get("PackageName").getAsString();
        byte[] apk = ("APK " + pkg + " " + attributes(app).get("VersionCode").getAsInt()).getBytes(StandardCharsets.UTF_8);
        if (name.endsWith(".xapk")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(pkg + ".apk"));
                zip.write(apk);
                zip.putNextEntry(new ZipEntry("config.en.apk"));
                zip.write(("SPLIT " + pkg).getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("Android/obb/" + pkg + "/main.1." + pkg + ".obb"));
                zip.write(("OBB " + pkg).getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("manifest.json"));
                zip.write(("{\"package_name\":\"" + pkg + "\"}").getBytes(StandardCharsets.UTF_8));
            }
            apk = bytes.toByteArray();
        }
        files.put(name, apk);
    }

    private void file(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    // ---- the API
    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange);
        String ctrl = exchange.getRequestHeaders().getFirst("App-Ctrl");
        String action = exchange.getRequestHeaders().getFirst("App-Action");
        Map<String, String> logged = new LinkedHashMap<>(params);
        logged.put("App", ctrl + "/" + action);
        JsonObject reply;
        synchronized (this) {
            requests.add(logged);
            reply = answer(ctrl + "/" + action, params);
        }
        byte[] body = (reply == null ? "{}" : reply.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject answer(String call, Map<String, String> p) {
        JsonObject reply = new JsonObject();
        switch (call) {
            case "Apps/registerDevice": {
                String id = p.get("deviceId");
                if (id == null || !devices.contains(id) && !listed("lockedDevices", id)) {
                    id = String.format(Locale.US, "%024x", devices.size() + 1);
                }
                if (!devices.contains(id)) {
                    devices.add(id);
                }
                JsonObject device = new JsonObject();
                device.add("_id", mongoId(id));
                device.addProperty("isPushlish", listed("lockedDevices", id) ? 0 : 1);
                reply.add("deviceArray", device);
                addIfNewer(reply, p.get("packageName"), p.get("AppStoreVersion"));
                return reply;
            }
            case "Apps/find": {
                List<JsonObject> found = new ArrayList<>();
                String keyword = p.get("keyword");
                String category = p.get("category");
                for (JsonElement e : data.getAsJsonArray("apps")) {
                    JsonObject app = e.getAsJsonObject();
                    boolean match = keyword != null
                            ? app.get("Name").getAsString().toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))
                            : category == null || category.isEmpty()
                            || category.equals("featured") && app.has("Featured") && app.get("Featured").getAsBoolean()
                            || category.equals(app.getAsJsonObject("CategoryModel").get("$id").getAsString());
                    if (match) {
                        found.add(app);
                    }
                }
                int skip = Integer.parseInt(p.getOrDefault("skip", "0"));
                int limit = Integer.parseInt(p.getOrDefault("limit", "14"));
                JsonArray page = new JsonArray();
                for (int i = skip; i < found.size() && i < skip + limit; i++) {
                    page.add(out(found.get(i)));
                }
                reply.add("array", page);
                return reply;
            }
            case "Apps/findFirst":
                return single("_id", p.get("id"));
            case "Apps/findFirstByPackageName":
                return single("PackageName", p.get("package"));
            case "Apps/checkUpdate":
                addIfNewer(reply, p.get("packageName"), p.get("versionCode"));
                return reply;
            case "Apps/myApps": {
                JsonArray mine = new JsonArray();
                for (String pkg : p.values()) {
                    JsonObject app = app("PackageName", pkg);
                    if (app != null) {
                        mine.add(out(app));
                    }
                }
                reply.add("array", mine);
                return reply;
            }
            case "Apps/sendRating": {
                JsonObject app = app("_id", p.get("id"));
                int stars = Integer.parseInt(p.getOrDefault("rating", "0"));
                if (app == null || stars < 1 || stars > 5 || p.get("deviceId") == null) {
                    reply.addProperty("status", 0);
                    return reply;
                }
                JsonObject values = app.getAsJsonObject("RatingValues");
                float start = values.get("Rating").getAsFloat();
                int count = values.get("CommentCount").getAsInt();
                values.addProperty("Rating", (start * count + stars) / (count + 1));
                values.addProperty("CommentCount", count + 1);
                reply.addProperty("status", 1);
                return reply;
            }
            case "Category/find":
                reply.add("Array", data.getAsJsonArray("categories"));
                return reply;
            case "Commercial/findTop":
                reply.add("Array", data.getAsJsonObject("adverts").getAsJsonArray("top"));
                return reply;
            case "Commercial/findBottom":
                reply.add("Array", data.getAsJsonObject("adverts").getAsJsonArray("bottom"));
                return reply;
            default:
                return null;
        }
    }

    private boolean listed(String list, String id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Adds "package" when the store holds packageName at a versionCode above the one sent. */
    private void addIfNewer(JsonObject reply, String packageName, String versionCode) {
        JsonObject app = app("PackageName", packageName);
        if (app != null && attributes(app).get("VersionCode").getAsInt() > Integer.parseInt(versionCode == null ? "-1" : versionCode)) {
            reply.add("package", out(app));
        }
    }

    private JsonObject single(String key, String value) {
        JsonObject reply = new JsonObject();
        JsonObject app = app(key, value);
        if (app != null) {
            reply.add("array", out(app));
        }
        return reply;
    }

    private JsonObject app(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            String have = key.equals("_id") ? app.getAsJsonObject("_id").get("$id").getAsString()
                    : attributes(app).get(key).getAsString();
            if (have.equals(value)) {
                return app;
            }
        }
        return null;
    }

    private static JsonObject attributes(JsonObject app) {
        return app.getAsJsonObject("Attributes");
    }

    /** An app as the protocol sends it: its download file as an absolute URL to this server. */
    private JsonObject out(JsonObject app) {
        JsonObject copy = app.deepCopy();
        JsonArray links = new JsonArray();
        links.add(base() + "files/" + copy.remove("File").getAsString());
        copy.add("LinkDownloads", links);
        return copy;
    }

    private static JsonObject mongoId(String id) {
        JsonObject mongoId = new JsonObject();
        mongoId.addProperty("$id", id);
        return mongoId;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
