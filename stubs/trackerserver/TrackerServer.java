// Stand-in for the buy tracker's attribution server (the four BuyTrackerApi paths), on this machine's
// loopback. It keeps its own state: the user info it assigned to each device, activations, the
// events it received and each app's audit state. The client reaches it through the system property
// "buytracker.server" (see DefaultInterceptor); startLocal() starts one and sets that property.
package trackerserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackerServer {
    public static final String PROPERTY = "buytracker.server";

    private final HttpServer http;
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, JsonObject> pendingAttributions = new HashMap<>();
    private final Map<String, Long> activations = new HashMap<>();
    private final Map<String, Integer> auditStates = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private int nextAccount = 1;

    public TrackerServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free loopback port and points the client at it. */
    public static TrackerServer startLocal() throws IOException {
        TrackerServer server = new TrackerServer(0);
        System.setProperty(PROPERTY, server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        if (url().equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
    }

    /** The device with this android id is attributed to a paid channel when it first asks. */
    public synchronized void attribute(String androidId, String channel, String campaign) {
        JsonObject info = new JsonObject();
        info.addProperty("userFrom", 2);
        info.addProperty("channel", channel);
        info.addProperty("campaign", campaign);
        info.addProperty("aid", campaign + "-aid");
        info.addProperty("aidName", campaign + "-ad");
        pendingAttributions.put(androidId, info);
    }

    public synchronized void setAuditState(String pkgName, int state) {
        auditStates.put(pkgName, state);
    }

    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized boolean isActivated(String androidId) {
        return activations.containsKey(androidId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            JsonObject body = new JsonParser().parse(new String(readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                answer = answer(path, body);
            }
            if (answer == null) {
                status = 404;
                answer = "{}";
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = "{}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, JsonObject body) {
        JsonObject phead = body.has("phead") ? body.getAsJsonObject("phead") : new JsonObject();
        String device = phead.has("androidid") ? phead.get("androidid").getAsString() : "";
        JsonObject out = new JsonObject();
        switch (path) {
            case "/ISO1818011":
                out.addProperty("success", true);
                out.add("userInfo", userOf(device));
                return out.toString();
            case "/ISO1818002":
                if (!activations.containsKey(device)) {
                    activations.put(device, System.currentTimeMillis());
                }
                out.addProperty("success", true);
                out.add("userInfo", userOf(device));
                return out.toString();
            case "/ISO1818005":
                JsonObject event = body.deepCopy();
                event.remove("phead");
                event.addProperty("device", device);
                events.add(event);
                return out.toString();
            case "/ISO1950001":
                String pkg = body.has("pkgName") ? body.get("pkgName").getAsString() : "";
                JsonObject audit = new JsonObject();
                audit.addProperty("state", auditStates.getOrDefault(pkg, 0));
                out.addProperty("code", 0);
                out.add("auditInfo", audit);
                return out.toString();
            default:
                return null;
        }
    }

    private JsonObject userOf(String device) {
        JsonObject user = users.get(device);
        if (user == null) {
            user = pendingAttributions.containsKey(device) ? pendingAttributions.remove(device) : organic();
            user.addProperty("accountId", "acc" + nextAccount++);
            user.addProperty("success", true);
            users.put(device, user);
        }
        return user;
    }

    private static JsonObject organic() {
        JsonObject info = new JsonObject();
        info.addProperty("userFrom", 1);
        info.addProperty("channel", "organic");
        return info;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /** Runs a server on the port given (default: a free one) until the process ends. */
    public static void main(String[] args) throws IOException {
        TrackerServer server = new TrackerServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("tracker server at " + server.url());
    }
}
