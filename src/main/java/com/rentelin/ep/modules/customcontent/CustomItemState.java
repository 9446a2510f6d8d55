package com.rentelin.ep.modules.customcontent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client store of custom-content item definitions: a key → the Geo/texture picked for it, plus
 * the transform and the item's base id. Locally set entries are layered over server-synced ones.
 */
public final class CustomItemState {

    public static final class Def {
        public String geoId = "";
        public String textureId = "";
        public float scale = 0.5f;
        public float yOff = 0f;
        public String name = "";
        /** Vanilla base item id. */
        public String baseItem = "minecraft:paper";
    }

    /** Locally set entries; they take precedence over SYNCED. */
    private static final Map<String, Def> MINE = new ConcurrentHashMap<>();
    /** Server-synced entries, read under MINE. */
    private static volatile Map<String, Def> SYNCED = Collections.emptyMap();

    private CustomItemState() {}

    public static void set(String key, String geoId, String texId, float scale, float yOff, String name, String baseItem) {
        // Blank key, geo or texture ids leave any existing entry unchanged instead of storing an
        // incomplete one.
        if (key == null || key.isEmpty() || geoId == null || geoId.isEmpty() || texId == null || texId.isEmpty()) return;
        Def d = new Def();
        d.geoId = geoId; d.textureId = texId;
        // Zero or negative scale falls back to 0.5, the Def default.
        d.scale = scale <= 0f ? 0.5f : scale; d.yOff = yOff;
        d.name = name == null ? "" : name;
        d.baseItem = (baseItem == null || baseItem.isEmpty()) ? "minecraft:paper" : baseItem;
        MINE.put(key, d);
    }

    public static void remove(String key) { MINE.remove(key); }

    public static void clear() { MINE.clear(); }

    /** MINE overrides SYNCED; returns null if neither has the key. */
    public static Def get(String key) {
        if (key == null) return null;
        Def d = MINE.get(key);
        // A local entry hides the synced one for the same key; remove() then reveals the synced
        // one again.
        return d != null ? d : SYNCED.get(key);
    }

    public static boolean has(String key) {
        return key != null && (MINE.containsKey(key) || SYNCED.containsKey(key));
    }

    public static boolean isEmpty() { return MINE.isEmpty() && SYNCED.isEmpty(); }

    /**
     * Counts only local entries, so it can be 0 while isEmpty() is false.
     */
    public static int count() { return MINE.size(); }

    /** Live mutable view of the local entries. */
    public static Map<String, Def> mineView() { return MINE; }

    /** A copy of the local entries. */
    public static Map<String, Def> snapshotMine() { return new HashMap<>(MINE); }

    /** Replace the server-synced items. A null/empty map clears them. */
    public static void setSynced(Map<String, Def> m) {
        // The copy means later changes to the caller's map are not seen; Map.copyOf also throws on
        // null keys or values.
        SYNCED = (m == null || m.isEmpty()) ? Collections.emptyMap() : Map.copyOf(m);
    }
}
