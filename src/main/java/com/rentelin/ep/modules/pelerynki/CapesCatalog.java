/*
 * Holds the cape catalog from polling as an immutable list that each poll replaces whole, so
 * readers see either the old list or the new one, never a half-built one. shaFor finds a cape id's
 * texture hash by a linear scan and gives null for a null or unknown id.
 */
package com.rentelin.ep.modules.pelerynki;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Katalog peleryn z sekcji "capecatalog": [{"id","name","sha"}], sha = SHA-256 tekstury PNG. */
public final class CapesCatalog {
    public record Entry(String id, String name, String sha) {}

    private static volatile List<Entry> entries = List.of();

    private CapesCatalog() {}

    public static String shaFor(String capeId) {
        if (capeId == null) return null;
        for (Entry e : entries) if (e.id().equals(capeId)) return e.sha();
        return null;
    }

    public static List<Entry> entries() { return entries; }

    public static void applyFromPoll(JsonElement section) {
        List<Entry> out = new ArrayList<>();
        if (section != null && section.isJsonArray()) {
            for (JsonElement el : section.getAsJsonArray()) {
                try {
                    JsonObject o = el.getAsJsonObject();
                    String id = o.get("id").getAsString();
                    // A missing name falls back to the id. A missing id or sha makes get return
                    // null, so getAsString throws and the catch drops that entry.
                    out.add(new Entry(id, o.has("name") ? o.get("name").getAsString() : id, o.get("sha").getAsString()));
                } catch (RuntimeException ignored) {
                    // wpis bez id/sha pomijamy
                }
            }
        }
        // A null or non-array section yields an empty catalog; the previous list is not kept.
        entries = List.copyOf(out);
    }
}
