package com.rentelin.ep.modules.customcontent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dwa rozdzielne źródła definicji reskinów itemów:
 * <ul>
 *   <li><b>MAP</b> — WŁASNE definicje użytkownika.</li>
 *   <li><b>SYNCED</b> — definicje zsynchronizowane z serwerem.</li>
 * </ul>
 * Lookup idzie najpierw przez własną mapę, potem przez zsynchronizowaną.
 */
public final class ItemReskinState {

    public static final class Reskin {
        public String geoId = "";
        public String textureId = "";
        /**
         * Default scale is 0.5; set replaces a zero or negative scale with it.
         */
        public float scale = 0.5f;
        public float yOff = 0f;
        public String name = ""; // przyjazna nazwa
    }

    private static final Map<String, Reskin> MAP = new ConcurrentHashMap<>();
    private static final Map<String, Reskin> SYNCED = new ConcurrentHashMap<>();
    private ItemReskinState() {}

    /** Pojedyncza definicja własna; ignorowana przy pustym itemId, geoId lub texId. */
    public static void set(String itemId, String geoId, String texId, float scale, float yOff, String name) {
        if (itemId == null || itemId.isEmpty() || geoId == null || geoId.isEmpty()
                || texId == null || texId.isEmpty()) return;
        Reskin r = new Reskin();
        r.geoId = geoId; r.textureId = texId;
        r.scale = scale <= 0f ? 0.5f : scale; r.yOff = yOff;
        r.name = name == null ? "" : name;
        // Overwrites any earlier own definition for the same item id.
        MAP.put(itemId, r);
    }

    /** Usuwa WŁASNĄ definicję dla itemId, pozostawiając inne na miejscu. */
    public static void remove(String itemId) {
        MAP.remove(itemId);
    }

    /** Podmienia zbiór definicji zsynchronizowanych z serwerem. */
    public static void setSynced(Map<String, Reskin> defs) {
        // Clear and putAll are two steps, so a concurrent reader may briefly see an empty or
        // partial synced map.
        SYNCED.clear();
        if (defs != null) SYNCED.putAll(defs);
    }

    /** Czyści WŁASNE definicje użytkownika (nie definicje serwera). */
    public static void clear() {
        MAP.clear();
    }

    /** Ustawia przyjazną nazwę pod definicją użytkownika itemId, jeśli istnieje. True => nazwa zastosowana. */
    public static boolean setName(String itemId, String name) {
        if (itemId == null) return false;
        Reskin r = MAP.get(itemId);
        if (r == null) return false;
        // Mutates the shared Reskin in place; readers holding it see the new name.
        r.name = name == null ? "" : name;
        return true;
    }

    /** Przyjazna nazwa przypisana do własnej definicji użytkownika itemId, lub "". Czyta tylko MAP. */
    public static String nameOf(String itemId) {
        if (itemId == null) return "";
        Reskin r = MAP.get(itemId);
        return (r != null && r.name != null) ? r.name : "";
    }

    /** Własna-najpierw, fall-through do zsynchronizowanej serwerem definicji dla itemId, lub null. */
    public static Reskin get(String itemId) {
        if (itemId == null) return null;
        Reskin r = MAP.get(itemId);
        return r != null ? r : SYNCED.get(itemId);
    }

    /** True, gdy obie mapy definicji są puste. */
    public static boolean isEmpty() {
        return MAP.isEmpty() && SYNCED.isEmpty();
    }

    public static int count() {
        // Counts only own definitions, not synced ones.
        return MAP.size();
    }

    /** Widok (bez kopii) WŁASNYCH definicji itemów. */
    public static Map<String, Reskin> view() {
        // The returned map is live: writes through it change the own definitions directly.
        return MAP;
    }

    /** Widok (bez kopii) definicji zsynchronizowanych z serwerem. */
    public static Map<String, Reskin> syncedView() {
        return SYNCED;
    }

    /** Kopia WŁASNYCH definicji. */
    public static Map<String, Reskin> snapshotMine() {
        return new HashMap<>(MAP);
    }
}
