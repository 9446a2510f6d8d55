// Stand-in backend's voice.php: voice state, relay tokens and moderators' global mutes (kept in memory), and the UDP relay it points to.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import standin.Backend;
import standin.Backend.Reply;
import standin.Backend.Req;

public final class VoicePhp {
    /** until: epoch seconds, 0 = until unmuted. */
    record Mute(long until, String by, String reason) {
        boolean active(long nowSec) {
            return until == 0 || until > nowSec;
        }
    }

    /** What voice.php keeps between requests, with the relay it hands out. */
    static final class State {
        final Map<String, UUID> tokens = new ConcurrentHashMap<>();
        final Map<UUID, Mute> mutes = new ConcurrentHashMap<>();
        final List<JsonObject> events = new ArrayList<>();
        long lastTs;
        final VoiceRelay relay;

        State(Backend b) throws Exception {
            relay = new VoiceRelay(0, (uuid, token) -> uuid.equals(tokens.get(token)),
                uuid -> muted(uuid) != null, () -> voiceInt(b, "maxRange", 48));
        }

        Mute muted(UUID uuid) {
            Mute m = mutes.get(uuid);
            return m != null && m.active(System.currentTimeMillis() / 1000L) ? m : null;
        }

        synchronized void event(String op, UUID target, String by, int seconds, String reason) {
            JsonObject e = new JsonObject();
            lastTs = Math.max(lastTs + 1, System.currentTimeMillis());
            e.addProperty("ts", lastTs);
            e.addProperty("op", op);
            e.addProperty("target", target.toString());
            e.addProperty("by", by);
            e.addProperty("seconds", seconds);
            e.addProperty("reason", reason);
            events.add(e);
            if (events.size() > 20) events.remove(0);
        }

        synchronized JsonArray recentEvents() {
            JsonArray a = new JsonArray();
            events.forEach(a::add);
            return a;
        }

        JsonArray globalMute() {
            JsonArray a = new JsonArray();
            mutes.keySet().stream().filter(u -> muted(u) != null).forEach(u -> a.add(u.toString()));
            return a;
        }
    }

    private VoicePhp() {}

    /** The relay starts with the first voice.php request of this backend. */
    static State state(Backend b) {
        return (State) b.state.computeIfAbsent("voice", k -> {
            try {
                State s = new State(b);
                b.log("[backend] voice relay on udp 127.0.0.1:" + s.relay.port());
                return s;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The players file's top-level "voice" object: defaultVoice, canSpeak, maxRange, minVoiceVersion. */
    private static JsonObject voiceCfg(Backend b) {
        JsonObject v = b.players.top("voice");
        return v != null ? v : new JsonObject();
    }

    static int voiceInt(Backend b, String key, int dflt) {
        JsonObject v = voiceCfg(b);
        return v.has(key) ? v.get(key).getAsInt() : dflt;
    }

    /** voice = the file's voice.defaultVoice (true when absent) or the player's own "voice" flag. */
    private static boolean voiceAllowed(Backend b, JsonObject entry) {
        JsonObject v = voiceCfg(b);
        boolean dflt = !v.has("defaultVoice") || v.get("defaultVoice").getAsBoolean();
        return dflt || Players.flag(entry, "voice");
    }

    public static Reply handle(Backend b, Req req) {
        State s = state(b);
        if (req.method().equals("POST")) return modGlobalMute(b, s, JsonParser.parseString(req.body()).getAsJsonObject());
        JsonObject entry = b.players.find(req.q("nick"), req.q("uuid"));
        UUID uuid = UUID.fromString(req.q("uuid"));
        if (entry.has("error")) return Reply.json(403, Backend.error(entry.get("error").getAsString()));
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        if (!req.q("ticket").isEmpty()) return token(b, s, req, uuid, entry, out);

        JsonObject v = voiceCfg(b);
        out.addProperty("voice", voiceAllowed(b, entry));
        out.addProperty("defaultVoice", !v.has("defaultVoice") || v.get("defaultVoice").getAsBoolean());
        if (v.has("canSpeak")) out.add("canSpeak", v.get("canSpeak"));
        out.addProperty("maxRange", voiceInt(b, "maxRange", 48));
        out.addProperty("relayHost", "127.0.0.1");
        out.addProperty("relayPort", s.relay.port());
        out.addProperty("minVoiceVersion", v.has("minVoiceVersion") ? v.get("minVoiceVersion").getAsString() : "");
        Mute m = s.muted(uuid);
        out.addProperty("myMuteUntil", m == null ? 0 : m.until());
        out.addProperty("myMuteBy", m == null ? "" : m.by());
        out.addProperty("myMuteReason", m == null ? "" : m.reason());
        out.add("recentEvents", s.recentEvents());
        out.add("globalMute", s.globalMute());
        JsonArray active = new JsonArray();
        s.relay.connected().forEach(u -> active.add(u.toString()));
        out.add("activeVoice", active);
        return Reply.ok(out);
    }

    /** ?ticket=: a relay token for the ticket ticket.php gave this uuid, if the player may use voice. */
    @SuppressWarnings("unchecked")
    private static Reply token(Backend b, State s, Req req, UUID uuid, JsonObject entry, JsonObject out) {
        Map<String, String> tickets = (Map<String, String>) b.state.getOrDefault("core.tickets", Map.of());
        if (!req.q("ticket").equals(tickets.get(req.q("uuid"))) || !voiceAllowed(b, entry)) {
            return Reply.json(403, Backend.error("no voice token"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, uuid);
        out.addProperty("token", token);
        return Reply.ok(out);
    }

    /** {action:"modGlobalMute", uuid, nick, token, target, op, seconds?, reason?}: a mod or admin of the players file. */
    private static Reply modGlobalMute(Backend b, State s, JsonObject in) {
        JsonObject fail = new JsonObject();
        fail.addProperty("ok", false);
        UUID me = UUID.fromString(in.get("uuid").getAsString());
        JsonObject entry = b.players.find(in.get("nick").getAsString(), me.toString());
        if (!me.equals(s.tokens.get(in.get("token").getAsString()))) {
            fail.addProperty("error", "invalid token");
            return Reply.json(403, fail);
        }
        if (!Players.flag(entry, "mod") && !Players.flag(entry, "admin")) {
            fail.addProperty("error", "not a moderator");
            return Reply.json(403, fail);
        }
        UUID target = UUID.fromString(in.get("target").getAsString());
        String op = in.get("op").getAsString();
        String by = in.get("nick").getAsString();
        int seconds = in.has("seconds") ? in.get("seconds").getAsInt() : 0;
        String reason = in.has("reason") ? in.get("reason").getAsString() : "";
        if (op.equals("add")) {
            s.mutes.put(target, new Mute(seconds > 0 ? System.currentTimeMillis() / 1000L + seconds : 0, by, reason));
        } else {
            s.mutes.remove(target);
        }
        s.event(op, target, by, seconds, reason);
        b.log("[backend] voice " + op + " mute " + target + " by " + by);
        JsonObject ok = new JsonObject();
        ok.addProperty("ok", true);
        ok.add("globalMute", s.globalMute());
        return Reply.ok(ok);
    }
}
