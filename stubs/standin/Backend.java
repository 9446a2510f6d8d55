// Stand-in for the community's web backend (and Mojang's session join): serves the mod's endpoints on 127.0.0.1 from a players file.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import standin.backend.Core;
import standin.backend.Players;

public final class Backend {
    /** A request: method, path, decoded query parameters and body. */
    public record Req(String method, String path, Map<String, String> query, String body) {
        public String q(String key) {
            return query.getOrDefault(key, "");
        }
    }

    /** A reply: status, content type and bytes. */
    public record Reply(int status, String type, byte[] body) {
        public static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply ok(JsonElement json) {
            return json(200, json);
        }
    }

    public interface Route {
        Reply handle(Backend backend, Req req) throws IOException;
    }

    /** Builds one section of the poll.php answer for the polling player; null leaves the section out. */
    public interface Section {
        JsonElement build(Backend backend, Req req);
    }

    // One line per endpoint and per poll section; other areas add theirs here.
    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    private static final Map<String, Section> SECTIONS = new LinkedHashMap<>();
    static {
        ROUTES.put("/perms.php", Core::perms);
        ROUTES.put("/poll.php", Backend::poll);
        ROUTES.put("/sync.php", Backend::sync);
        ROUTES.put("/pos.php", Core::pos);
        ROUTES.put("/ticket.php", Core::ticket);
        ROUTES.put("/session/minecraft/join", Core::sessionJoin);
        ROUTES.put("/update.php", Core::update);
        ROUTES.put("/download.php", Core::download);
        ROUTES.put("/changelog.php", Core::changelog);
        ROUTES.put("/asset.php", standin.backend.CustomContent::asset);
        ROUTES.put("/moon.php", standin.backend.Moon::set);
        ROUTES.put("/profile.php", standin.backend.Eap::profile);
        ROUTES.put("/skin.php", standin.backend.Eap::skin);
        ROUTES.put("/voice.php", standin.backend.VoicePhp::handle);
        ROUTES.put("/cape.php", standin.backend.Capes::texture);
        ROUTES.put("/blockswitch.php", standin.backend.BlockSwitch::set);
        ROUTES.put("/bodyparts.php", standin.backend.BodyParts::reset);
        SECTIONS.put("perms", Core::permsSection);
        SECTIONS.put("broadcast", Core::broadcastSection);
        SECTIONS.put("live", Core::liveSection);
        SECTIONS.put("alerts", Core::alertsSection);
        SECTIONS.put("bodyparts", standin.backend.BodyParts::section);
        SECTIONS.put("moon", standin.backend.Moon::section);
        SECTIONS.put("capecatalog", standin.backend.Capes::catalog);
        SECTIONS.put("blockswitch", standin.backend.BlockSwitch::section);
    }

    /** A player counts as online with the mod while it polled within this time. */
    public static final long ONLINE_MS = 10_000L;

    public final Players players;
    /** uuid -> time of its last poll. */
    public final Map<UUID, Long> polledAt = new ConcurrentHashMap<>();
    /** section key -> (uuid -> what that client sent to sync.php). */
    public final Map<String, Map<String, JsonElement>> synced = new ConcurrentHashMap<>();
    /** Anything an area keeps in memory between requests, by a name of its choice. */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    private final HttpServer server;
    private PrintStream log = System.out;

    private Backend(Path playersFile, HttpServer server) {
        this.players = new Players(playersFile);
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(Path.of(args.length > 0 ? args[0] : "players.json"), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        b.log("[backend] serving " + b.url() + " from " + b.players.file);
    }

    public static Backend start(Path playersFile, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Backend b = new Backend(playersFile, server);
        server.createContext("/", b::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public Backend logTo(PrintStream out) {
        this.log = out;
        return this;
    }

    public void log(String line) {
        if (log != null) log.println(line);
    }

    /** Whether this uuid polled within {@link #ONLINE_MS}. */
    public boolean online(UUID uuid) {
        Long at = polledAt.get(uuid);
        return at != null && System.currentTimeMillis() - at < ONLINE_MS;
    }

    private void serve(HttpExchange ex) throws IOException {
        Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), parseQuery(ex.getRequestURI().getRawQuery()),
                new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (!req.path().equals("/poll.php")) log("[backend] " + req.method() + " " + ex.getRequestURI());
        Reply reply;
        try {
            Route route = ROUTES.get(req.path());
            reply = route != null ? route.handle(this, req) : Reply.json(404, error("no such endpoint"));
        } catch (Exception e) {
            log("[backend] " + req.path() + " failed: " + e);
            reply = Reply.json(500, error(e.toString()));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (var out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /** poll.php: marks the player online, then one entry per section that has something for them. */
    private static Reply poll(Backend b, Req req) {
        try {
            b.polledAt.put(UUID.fromString(req.q("uuid")), System.currentTimeMillis());
        } catch (IllegalArgumentException ignored) {
        }
        JsonObject out = new JsonObject();
        SECTIONS.forEach((key, section) -> {
            JsonElement e = section.build(b, req);
            if (e != null) out.add(key, e);
        });
        b.synced.forEach((key, byPlayer) -> {
            if (SECTIONS.containsKey(key)) return;
            JsonObject all = new JsonObject();
            byPlayer.forEach(all::add);
            out.add(key, all);
        });
        return Reply.ok(out);
    }

    /** sync.php?key=&lt;section&gt;&amp;uuid=…: a client's own data for a section, returned to all in poll.php. */
    private static Reply sync(Backend b, Req req) {
        if (req.q("key").isEmpty() || req.q("uuid").isEmpty()) return Reply.json(400, error("key and uuid required"));
        JsonElement data = req.body().isBlank() ? new JsonObject() : JsonParser.parseString(req.body());
        b.synced.computeIfAbsent(req.q("key"), k -> new ConcurrentHashMap<>()).put(req.q("uuid"), data);
        JsonObject ok = new JsonObject();
        ok.addProperty("ok", true);
        return Reply.ok(ok);
    }

    public static JsonObject error(String why) {
        JsonObject o = new JsonObject();
        o.addProperty("error", why);
        return o;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }
}
