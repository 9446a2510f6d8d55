// Stand-in backend's body parts: the "bodyparts" poll section, merged from the cut tables clients send to sync.php.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.Map;
import standin.Backend;
import standin.Backend.Req;

/**
 * Each client sends its own cut table to sync.php?key=bodyparts as {"victimUuid": {"nick", "cut": [part names],
 * "items": [...]}}. The poll section gives every player the tables of all clients merged per victim: the
 * union of the cut parts and all items.
 */
public final class BodyParts {
    private BodyParts() {}

    public static JsonElement section(Backend b, Req req) {
        JsonObject out = new JsonObject();
        Map<String, JsonElement> tables = b.synced.getOrDefault("bodyparts", Map.of());
        for (JsonElement table : tables.values()) {
            if (!table.isJsonObject()) continue;
            for (Map.Entry<String, JsonElement> e : table.getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonObject()) continue;
                JsonObject in = e.getValue().getAsJsonObject();
                JsonObject victim = out.has(e.getKey()) ? out.getAsJsonObject(e.getKey()) : new JsonObject();
                if (!out.has(e.getKey())) {
                    victim.add("cut", new JsonArray());
                    victim.add("items", new JsonArray());
                    out.add(e.getKey(), victim);
                }
                if (in.has("cut") && in.get("cut").isJsonArray())
                    for (JsonElement part : in.getAsJsonArray("cut"))
                        if (!victim.getAsJsonArray("cut").contains(part)) victim.getAsJsonArray("cut").add(part);
                if (in.has("items") && in.get("items").isJsonArray()) victim.getAsJsonArray("items").addAll(in.getAsJsonArray("items"));
            }
        }
        return out;
    }
}
