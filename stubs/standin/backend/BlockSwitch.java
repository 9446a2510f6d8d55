// Stand-in backend's block switches: blockswitch.php keeps the map an admin sends, the "blockswitch" poll section returns it to all.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import standin.Backend;
import standin.Backend.Reply;
import standin.Backend.Req;

public final class BlockSwitch {
    private BlockSwitch() {}

    /** blockswitch.php?uuid=&amp;nick= with {"switches":{"minecraft:stone":"minecraft:gold_block",…}}: only an admin of the players file sets it. */
    public static Reply set(Backend b, Req req) {
        if (!Players.flag(b.players.find(req.q("nick"), req.q("uuid")), "admin")) return Reply.json(403, Backend.error("admin only"));
        JsonObject switches = JsonParser.parseString(req.body()).getAsJsonObject().getAsJsonObject("switches");
        b.state.put("blockswitch", switches);
        b.log("[backend] blockswitch <- " + req.q("nick") + ": " + switches);
        JsonObject ok = new JsonObject();
        ok.addProperty("ok", true);
        return Reply.ok(ok);
    }

    /** {"switches":{…}}: the map as the last admin sent it, empty until then. */
    public static JsonElement section(Backend b, Req req) {
        JsonObject out = new JsonObject();
        out.add("switches", (JsonObject) b.state.getOrDefault("blockswitch", new JsonObject()));
        return out;
    }
}
