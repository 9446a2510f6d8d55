// Stand-in backend's capes: the "capecatalog" poll section and cape.php's textures, from the players file's "capes" list.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import standin.Backend;
import standin.Backend.Reply;
import standin.Backend.Req;

/**
 * The players file's "capes": [{"id","name","file"}] (file: a PNG, relative to the players file) is the catalog:
 * the section answers [{"id","name","sha"}] with the SHA-256 of each file, cape.php?sha=… answers that PNG. The capes
 * players chose travel in the "capes" section through sync.php and poll.php.
 */
public final class Capes {
    private Capes() {}

    public static JsonElement catalog(Backend b, Req req) {
        JsonArray out = new JsonArray();
        for (JsonObject c : entries(b)) {
            JsonObject o = new JsonObject();
            o.add("id", c.get("id"));
            o.add("name", c.has("name") ? c.get("name") : c.get("id"));
            o.addProperty("sha", sha(png(b, c)));
            out.add(o);
        }
        return out;
    }

    public static Reply texture(Backend b, Req req) {
        for (JsonObject c : entries(b)) {
            byte[] png = png(b, c);
            if (png.length > 0 && sha(png).equals(req.q("sha"))) return new Reply(200, "image/png", png);
        }
        return Reply.json(404, Backend.error("no such cape"));
    }

    private static java.util.List<JsonObject> entries(Backend b) {
        JsonElement capes = b.players.root().get("capes");
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        if (capes != null && capes.isJsonArray()) capes.getAsJsonArray().forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static byte[] png(Backend b, JsonObject cape) {
        try {
            return Files.readAllBytes(b.players.file.toAbsolutePath().resolveSibling(cape.get("file").getAsString()));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private static String sha(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
