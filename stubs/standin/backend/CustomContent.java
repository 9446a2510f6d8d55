// Stand-in backend's custom content assets: asset.php keeps uploaded skins, textures and models in memory and serves them by id.
package standin.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import standin.Backend;
import standin.Backend.Reply;
import standin.Backend.Req;

/**
 * POST asset.php?uuid=&amp;nick=… with {"kind","name","data":base64} stores the asset (admins only) and answers
 * {"id"}: the SHA-256 of the bytes, so the same file gets the same id. GET asset.php?id=… answers
 * {"id","kind","name","data"} or 404. Placed objects, reskins, custom items and disguises travel in the
 * "customcontent" section through sync.php and poll.php.
 */
public final class CustomContent {
    private CustomContent() {}

    public static Reply asset(Backend b, Req req) throws java.io.IOException {
        @SuppressWarnings("unchecked")
        Map<String, JsonObject> assets = (Map<String, JsonObject>) b.state.computeIfAbsent("customcontent.assets", k -> new ConcurrentHashMap<>());
        if (req.method().equals("GET")) {
            JsonObject a = assets.get(req.q("id"));
            return a != null ? Reply.ok(a) : Reply.json(404, Backend.error("no such asset"));
        }
        if (!Players.flag(b.players.find(req.q("nick"), req.q("uuid")), "admin")) return Reply.json(403, Backend.error("admin only"));
        JsonObject in = JsonParser.parseString(req.body()).getAsJsonObject();
        byte[] data = Base64.getDecoder().decode(in.get("data").getAsString());
        try {
            String id = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
            JsonObject a = new JsonObject();
            a.addProperty("id", id);
            a.addProperty("kind", in.has("kind") ? in.get("kind").getAsString() : "");
            a.addProperty("name", in.has("name") ? in.get("name").getAsString() : "");
            a.add("data", in.get("data"));
            assets.put(id, a);
            b.log("[backend] asset " + a.get("kind").getAsString() + " " + a.get("name").getAsString() + " (" + data.length + " B) -> " + id);
            JsonObject out = new JsonObject();
            out.addProperty("id", id);
            return Reply.ok(out);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
