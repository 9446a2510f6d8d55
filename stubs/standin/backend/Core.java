// Stand-in backend's core endpoints: perms.php, poll sections perms/broadcast/live/alerts, pos.php, ticket.php, Mojang's join, updates, changelog.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import standin.Backend;
import standin.Backend.Reply;
import standin.Backend.Req;

public final class Core {
    /** Player fields the backend keeps for itself; every other field of an entry is sent as a permission field. */
    private static final Set<String> OWN_FIELDS = Set.of("uuid", "live", "premium", "ticketStatus", "update");

    private Core() {}

    public static Reply perms(Backend b, Req req) {
        JsonObject out = permsOf(b, req);
        JsonObject bc = b.players.top("broadcast");
        if (bc != null && !out.has("error")) out.add("broadcast", bc);
        return Reply.ok(out);
    }

    public static JsonElement permsSection(Backend b, Req req) {
        return permsOf(b, req);
    }

    /** A player's fade value as the file has it, and when the backend first served it to that player. */
    private record Fade(String value, long since) {}

    /** The entry's permission fields; a fade (szarosc, notxt) gets "elapsed" += ms since this value was first served. */
    @SuppressWarnings("unchecked")
    private static JsonObject permsOf(Backend b, Req req) {
        JsonObject entry = b.players.find(req.q("nick"), req.q("uuid"));
        if (entry.has("error")) return Backend.error(entry.get("error").getAsString());
        JsonObject out = new JsonObject();
        entry.entrySet().forEach(e -> {
            if (!OWN_FIELDS.contains(e.getKey())) out.add(e.getKey(), e.getValue());
        });
        Map<String, Fade> fades = (Map<String, Fade>) b.state.computeIfAbsent("core.fades", k -> new ConcurrentHashMap<>());
        for (String key : List.of("szarosc", "notxt")) {
            String id = req.q("uuid") + " " + key;
            if (!(out.get(key) instanceof JsonObject fade)) {
                fades.remove(id);
                continue;
            }
            long now = System.currentTimeMillis();
            Fade f = fades.compute(id, (k, old) -> old != null && old.value().equals(fade.toString()) ? old : new Fade(fade.toString(), now));
            JsonObject sent = fade.deepCopy();
            sent.addProperty("elapsed", (fade.has("elapsed") ? fade.get("elapsed").getAsLong() : 0) + now - f.since());
            out.add(key, sent);
        }
        return out;
    }

    public static JsonElement broadcastSection(Backend b, Req req) {
        return b.players.top("broadcast");
    }

    /** {"live":[uuid of each player with "live": true], "mod":[uuid of each player polling now]}. */
    public static JsonElement liveSection(Backend b, Req req) {
        JsonArray live = new JsonArray();
        b.players.all().forEach((nick, e) -> {
            if (Players.flag(e, "live")) live.add(Players.uuidOf(nick, e).toString());
        });
        JsonArray mod = new JsonArray();
        b.polledAt.keySet().stream().filter(b::online).forEach(u -> mod.add(u.toString()));
        JsonObject out = new JsonObject();
        out.add("live", live);
        out.add("mod", mod);
        return out;
    }

    /**
     * Records the poller's "seen" list (players it sees without the mod); to an admin, or a mod not under
     * supervision, answers [{id, nick}] for each supervised player seen lately who plays without the mod.
     */
    @SuppressWarnings("unchecked")
    public static JsonElement alertsSection(Backend b, Req req) {
        Map<UUID, Long> seen = (Map<UUID, Long>) b.state.computeIfAbsent("core.seen", k -> new ConcurrentHashMap<>());
        Map<UUID, Integer> ids = (Map<UUID, Integer>) b.state.computeIfAbsent("core.alertIds", k -> new ConcurrentHashMap<>());
        AtomicInteger next = (AtomicInteger) b.state.computeIfAbsent("core.nextAlertId", k -> new AtomicInteger(1));
        long now = System.currentTimeMillis();
        for (String s : req.q("seen").split(",")) {
            try { seen.put(UUID.fromString(s.trim()), now); } catch (IllegalArgumentException ignored) { }
        }
        JsonObject me = b.players.find(req.q("nick"), req.q("uuid"));
        if (!Players.flag(me, "admin") && !(Players.flag(me, "mod") && !Players.flag(me, "nadzor"))) return null;
        JsonArray alerts = new JsonArray();
        b.players.all().forEach((nick, e) -> {
            UUID u = Players.uuidOf(nick, e);
            Long at = seen.get(u);
            if (!Players.flag(e, "nadzor") || at == null || now - at > Backend.ONLINE_MS || b.online(u)) return;
            JsonObject a = new JsonObject();
            a.addProperty("id", ids.computeIfAbsent(u, k -> next.getAndIncrement()));
            a.addProperty("nick", nick);
            alerts.add(a);
        });
        return alerts;
    }

    @SuppressWarnings("unchecked")
    public static Reply pos(Backend b, Req req) {
        Map<String, Map<String, String>> positions =
                (Map<String, Map<String, String>>) b.state.computeIfAbsent("core.positions", k -> new ConcurrentHashMap<>());
        positions.put(req.q("uuid"), req.query());
        return Reply.ok(ok());
    }

    /** Mojang's session join, plainly: accepted unless the player's entry says "premium": false. */
    @SuppressWarnings("unchecked")
    public static Reply sessionJoin(Backend b, Req req) {
        // The body's accessToken is never read here, unlike Mojang's session server, which refuses
        // a join whose access token is not valid for selectedProfile; this stub refuses only a
        // player whose entry has "premium": false, with the 403 ForbiddenOperationException
        // "Invalid token." answer Mojang gives for a bad token.
        JsonObject body = JsonParser.parseString(req.body()).getAsJsonObject();
        String profile = body.get("selectedProfile").getAsString();
        String dashed = profile.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5");
        JsonObject entry = b.players.find("", dashed);
        if (entry.has("premium") && !entry.get("premium").getAsBoolean()) {
            JsonObject err = Backend.error("ForbiddenOperationException");
            err.addProperty("errorMessage", "Invalid token.");
            return Reply.json(403, err);
        }
        ((Map<String, String>) b.state.computeIfAbsent("core.joins", k -> new ConcurrentHashMap<>()))
                .put(body.get("serverId").getAsString(), dashed);
        return new Reply(204, "application/json", new byte[0]);
    }

    /** A ticket for a join proof of this uuid; else the entry's "ticketStatus", else "unverified". */
    @SuppressWarnings("unchecked")
    public static Reply ticket(Backend b, Req req) {
        JsonObject entry = b.players.find(req.q("nick"), req.q("uuid"));
        JsonObject out = new JsonObject();
        String status = entry.has("ticketStatus") ? entry.get("ticketStatus").getAsString() : "";
        Map<String, String> joins = (Map<String, String>) b.state.computeIfAbsent("core.joins", k -> new ConcurrentHashMap<>());
        if (status.isEmpty() && req.q("uuid").equalsIgnoreCase(joins.remove(req.q("serverId")))) {
            String ticket = UUID.randomUUID().toString();
            ((Map<String, String>) b.state.computeIfAbsent("core.tickets", k -> new ConcurrentHashMap<>())).put(req.q("uuid"), ticket);
            out.addProperty("ticket", ticket);
            out.addProperty("status", "");
        } else {
            out.addProperty("status", status.isEmpty() ? "unverified" : status);
        }
        return Reply.ok(out);
    }

    /** The file's "update", with the player's own "update" over it: {version, mandatory, dev, url}. */
    public static Reply update(Backend b, Req req) {
        JsonObject out = new JsonObject();
        JsonObject top = b.players.top("update");
        if (top != null) top.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        JsonElement mine = b.players.find(req.q("nick"), req.q("uuid")).get("update");
        if (mine != null && mine.isJsonObject()) mine.getAsJsonObject().entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        if (out.has("version")) out.addProperty("url", "https://updates.example/download.php?v=" + out.get("version").getAsString());
        out.remove("file");
        return Reply.ok(out);
    }

    /** The jar named by update.file (beside the players file), else a few placeholder bytes. */
    public static Reply download(Backend b, Req req) throws java.io.IOException {
        JsonObject upd = b.players.top("update");
        byte[] body = upd != null && upd.has("file")
                ? Files.readAllBytes(b.players.file.resolveSibling(upd.get("file").getAsString()))
                : ("stand-in jar " + req.q("v")).getBytes(StandardCharsets.UTF_8);
        return new Reply(200, "application/java-archive", body);
    }

    public static Reply changelog(Backend b, Req req) {
        JsonObject out = new JsonObject();
        JsonElement versions = b.players.root().get("changelog");
        out.add("versions", versions != null && versions.isJsonArray() ? versions : new JsonArray());
        return Reply.ok(out);
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        return o;
    }
}
