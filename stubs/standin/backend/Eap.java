// Stand-in backend's player profile service for the moderator panel: profile.php and skin.php answer nick -> UUID -> skin from the players file.
package standin.backend;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import standin.Backend;
import standin.Backend.Reply;
import standin.Backend.Req;

/**
 * GET profile.php?name=… answers {"id","name"} for a player of the players file (404 for any other nick), with
 * "skin" (a skin.php URL) and "slim" when the entry names a skin PNG ("skin": path beside the players file).
 * GET skin.php?name=… answers that PNG.
 */
public final class Eap {
    private Eap() {}

    public static Reply profile(Backend b, Req req) {
        Map.Entry<String, JsonObject> p = byNick(b, req.q("name"));
        if (p == null) return Reply.json(404, Backend.error("no such player"));
        JsonObject out = new JsonObject();
        out.addProperty("id", Players.uuidOf(p.getKey(), p.getValue()).toString());
        out.addProperty("name", p.getKey());
        if (p.getValue().has("skin")) {
            out.addProperty("skin", b.url() + "/skin.php?name=" + URLEncoder.encode(p.getKey(), StandardCharsets.UTF_8));
            out.addProperty("slim", Players.flag(p.getValue(), "slim"));
        }
        return Reply.ok(out);
    }

    public static Reply skin(Backend b, Req req) throws IOException {
        Map.Entry<String, JsonObject> p = byNick(b, req.q("name"));
        if (p == null || !p.getValue().has("skin")) return Reply.json(404, Backend.error("no skin"));
        return new Reply(200, "image/png", Files.readAllBytes(b.players.file.resolveSibling(p.getValue().get("skin").getAsString())));
    }

    private static Map.Entry<String, JsonObject> byNick(Backend b, String nick) {
        for (Map.Entry<String, JsonObject> e : b.players.all().entrySet()) {
            if (e.getKey().equalsIgnoreCase(nick)) return e;
        }
        return null;
    }
}
