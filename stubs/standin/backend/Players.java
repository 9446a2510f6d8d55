// Stand-in backend's players file: roles and what the backend answers, read again whenever the file changes.
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Players {
    public final Path file;
    private byte[] lastBytes = new byte[0];
    private JsonObject root = new JsonObject();
    private String lastError;

    public Players(Path file) {
        this.file = file;
    }

    /** The whole file, parsed again when its bytes changed; a file that does not parse keeps the last good one. */
    public synchronized JsonObject root() {
        try {
            byte[] now = Files.readAllBytes(file);
            if (!Arrays.equals(now, lastBytes)) {
                lastBytes = now;
                root = JsonParser.parseString(new String(now, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            if (!e.toString().equals(lastError)) System.err.println("[backend] players file " + file + ": " + e);
            lastError = e.toString();
            return root;
        }
        lastError = null;
        return root;
    }

    /** A top-level object of the file ("broadcast", "update", …), or null. */
    public JsonObject top(String key) {
        JsonElement e = root().get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** Every player by nick, each with "defaults" under its own fields. */
    public Map<String, JsonObject> all() {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        JsonObject players = root().getAsJsonObject("players");
        if (players != null) players.entrySet().forEach(e -> out.put(e.getKey(), withDefaults(e.getValue().getAsJsonObject())));
        return out;
    }

    /** The player by nick (case-insensitive), else by uuid; an unknown player gets "defaults" alone. */
    public JsonObject find(String nick, String uuid) {
        for (var e : all().entrySet()) {
            if (e.getKey().equalsIgnoreCase(nick)) return e.getValue();
        }
        for (var e : all().entrySet()) {
            if (uuidOf(e.getKey(), e.getValue()).toString().equalsIgnoreCase(uuid)) return e.getValue();
        }
        return withDefaults(new JsonObject());
    }

    /** The entry's "uuid", else the offline UUID of the nick. */
    public static UUID uuidOf(String nick, JsonObject entry) {
        if (entry.has("uuid")) return UUID.fromString(entry.get("uuid").getAsString());
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + nick).getBytes(StandardCharsets.UTF_8));
    }

    public static boolean flag(JsonObject entry, String key) {
        return entry.has(key) && entry.get(key).getAsBoolean();
    }

    private JsonObject withDefaults(JsonObject entry) {
        JsonObject out = new JsonObject();
        JsonElement d = root().get("defaults");
        if (d != null && d.isJsonObject()) d.getAsJsonObject().entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        entry.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
        return out;
    }
}
