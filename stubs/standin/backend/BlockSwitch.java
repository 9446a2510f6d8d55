// Stand-in backend's block switches: blockswitch.php applies the one change an admin sends to the kept map, the "blockswitch" poll section returns it to all.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import standin.Backend;
import standin.Backend.Reply;
import standin.Backend.Req;

public final class BlockSwitch {
    private BlockSwitch() {}

    /**
     * blockswitch.php?uuid=&amp;nick= with one change, {"from":"minecraft:stone","to":"minecraft:gold_block"}, {"from":…} (removes it)
     * or {"clear":true}: only an admin of the players file makes it. Answers {"ok":true,"switches":{…}}, the map after it.
     */
    public static Reply set(Backend b, Req req) {
        if (!Players.flag(b.players.find(req.q("nick"), req.q("uuid")), "admin")) return Reply.json(403, Backend.error("admin only"));
        JsonObject in = JsonParser.parseString(req.body()).getAsJsonObject();
        JsonObject switches = (JsonObject) b.state.compute("blockswitch", (k, old) -> {   // one change at a time; a kept map is never changed
            JsonObject next = old == null || in.has("clear") ? new JsonObject() : ((JsonObject) old).deepCopy();
            if (in.has("to")) next.addProperty(in.get("from").getAsString(), in.get("to").getAsString());
            else if (in.has("from")) next.remove(in.get("from").getAsString());
            return next;
        });
        b.log("[backend] blockswitch <- " + req.q("nick") + ": " + in + " = " + switches);
        JsonObject ok = new JsonObject();
        ok.addProperty("ok", true);
        ok.add("switches", switches);
        return Reply.ok(ok);
    }

    /** {"switches":{…}}: the map after the admins' changes, empty until then. */
    public static JsonElement section(Backend b, Req req) {
        JsonObject out = new JsonObject();
        out.add("switches", (JsonObject) b.state.getOrDefault("blockswitch", new JsonObject()));
        return out;
    }
}
