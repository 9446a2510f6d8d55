// Stand-in backend's body parts: the "bodyparts" poll section, merged from the cut tables clients send to sync.php, and bodyparts.php, admins' resets.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Map;
import standin.Backend;
import standin.Backend.Reply;
import standin.Backend.Req;

/**
 * Each client sends its own cut table to sync.php?key=bodyparts as {"victimUuid": {"nick", "cut": [part names],
 * "items": [...]}, "seen": n}, n being how many of the resets it has taken into its table. An admin's reset goes to
 * bodyparts.php as {"reset": nick, or "*" for everyone} and is kept in order with who sent it. The poll section gives
 * every player the tables of all clients merged per victim (the nick, the union of the cut parts and all items), each
 * table without the victims of the others' resets its client had not yet taken in, and "resets": all resets in order,
 * [{"by": uuid, "reset": nick or "*"}].
 */
public final class BodyParts {
    private BodyParts() {}

    /** bodyparts.php?uuid=&amp;nick= with {"reset": nick or "*"}: only an admin of the players file resets. */
    public static Reply reset(Backend b, Req req) {
        if (!Players.flag(b.players.find(req.q("nick"), req.q("uuid")), "admin")) return Reply.json(403, Backend.error("admin only"));
        JsonObject op = new JsonObject();
        op.addProperty("by", req.q("uuid"));
        op.addProperty("reset", JsonParser.parseString(req.body()).getAsJsonObject().get("reset").getAsString());
        JsonArray resets = resets(b);
        synchronized (resets) {
            resets.add(op);
        }
        b.log("[backend] bodyparts reset <- " + req.q("nick") + ": " + op.get("reset").getAsString());
        JsonObject ok = new JsonObject();
        ok.addProperty("ok", true);
        return Reply.ok(ok);
    }

    private static JsonArray resets(Backend b) {
        return (JsonArray) b.state.computeIfAbsent("bodyparts.resets", k -> new JsonArray());
    }

    public static JsonElement section(Backend b, Req req) {
        JsonObject out = new JsonObject();
        JsonArray resets = resets(b);
        synchronized (resets) {
            resets = resets.deepCopy();
        }
        Map<String, JsonElement> tables = b.synced.getOrDefault("bodyparts", Map.of());
        for (Map.Entry<String, JsonElement> client : tables.entrySet()) {
            JsonElement table = client.getValue();
            if (!table.isJsonObject()) continue;
            int seen = table.getAsJsonObject().has("seen") ? table.getAsJsonObject().get("seen").getAsInt() : 0;
            for (Map.Entry<String, JsonElement> e : table.getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonObject()) continue;
                JsonObject in = e.getValue().getAsJsonObject();
                if (healed(in, resets, seen, client.getKey())) continue;
                JsonObject victim = out.has(e.getKey()) ? out.getAsJsonObject(e.getKey()) : new JsonObject();
                if (!out.has(e.getKey())) {
                    victim.add("cut", new JsonArray());
                    victim.add("items", new JsonArray());
                    out.add(e.getKey(), victim);
                }
                if (in.has("nick")) victim.add("nick", in.get("nick"));
                if (in.has("cut") && in.get("cut").isJsonArray())
                    for (JsonElement part : in.getAsJsonArray("cut"))
                        if (!victim.getAsJsonArray("cut").contains(part)) victim.getAsJsonArray("cut").add(part);
                if (in.has("items") && in.get("items").isJsonArray()) victim.getAsJsonArray("items").addAll(in.getAsJsonArray("items"));
            }
        }
        out.add("resets", resets);
        return out;
    }

    /** Whether a reset from the seen-th on, sent by another client than the table's, names this victim (by nick, any case) or everyone. */
    private static boolean healed(JsonObject victim, JsonArray resets, int seen, String owner) {
        String nick = victim.has("nick") ? victim.get("nick").getAsString() : "";
        for (int i = seen; i < resets.size(); i++) {
            JsonObject r = resets.get(i).getAsJsonObject();
            String who = r.get("reset").getAsString();
            if (!r.get("by").getAsString().equals(owner) && (who.equals("*") || who.equalsIgnoreCase(nick))) return true;
        }
        return false;
    }
}
