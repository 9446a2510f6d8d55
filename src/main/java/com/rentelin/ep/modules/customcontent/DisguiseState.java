package com.rentelin.ep.modules.customcontent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Biezacy wybor disguise (ostatnio wgrane/wybrane assety i parametry) oraz przebrania nalozone przeze mnie. */
public final class DisguiseState {
    private DisguiseState() {}

    /** Rodzaj wyboru: "SKIN", "GEO" albo "ENTITY" (zakladka Disguise albo upload komenda); pusty, dopoki nic nie wybrano. */
    public static volatile String lastKind = "";
    public static volatile String lastTextureId = "";
    public static volatile String lastGeoId = "";
    public static volatile String lastEntityId = "";
    public static volatile boolean lastSlim = false;
    public static volatile float lastScale = 1.0f;
    public static volatile float lastYOff = 0.0f;
    public static volatile boolean showNametagOnDisguised = true;

    /** Przebrania nalozone przeze mnie (cel -> stan); maja pierwszenstwo przed SYNCED. */
    private static final Map<UUID, ContentState> MINE = new ConcurrentHashMap<>();
    /** Przebrania nalozone przez innych (z synchronizacji). */
    private static volatile Map<UUID, ContentState> SYNCED = Map.of();

    /**
     * A null target or an incomplete selection stores nothing, so any disguise already on that
     * target stays.
     */
    public static void applyLast(UUID target) {
        ContentState s = buildSelected();
        if (target != null && s != null) MINE.put(target, s);
    }

    /**
     * Returns "brak" when buildSelected has nothing to apply; otherwise it describes the same
     * state applyLast would store.
     */
    public static String lastKindDesc() {
        ContentState s = buildSelected();
        if (s == null) return "brak";
        return switch (s.kind) {
            case "ENTITY" -> "ENTITY " + s.entityTypeId;
            case "GEO" -> "GEO " + AssetStore.shortId(s.geoId) + " tex " + AssetStore.shortId(s.textureId) + " skala " + s.scale;
            default -> "SKIN " + AssetStore.shortId(s.textureId) + (s.slim ? " slim" : " wide");
        };
    }

    public static void clear(UUID target) {
        if (target != null) MINE.remove(target);
    }

    public static void clearAll() {
        MINE.clear();
    }

    public static int count() {
        return MINE.size();
    }

    public static void selectEntity(String entityTypeId) {
        // A null id is stored as empty, so buildSelected falls back to GEO or SKIN instead of
        // building an entity disguise.
        lastEntityId = entityTypeId == null ? "" : entityTypeId;
        lastKind = "ENTITY";
    }

    /**
     * Biezacy wybor jako stan przebrania. Rodzaj z lastKind, gdy ma komplet danych; inaczej
     * (np. po samej teksturze) GEO, gdy jest model, albo SKIN. null, gdy nie ma czego nalozyc.
     */
    public static ContentState buildSelected() {
        String kind = lastKind == null ? "" : lastKind;
        // An ENTITY or GEO choice without its id is dropped here rather than built with an empty
        // id.
        if (kind.equals("ENTITY") && lastEntityId.isEmpty()) kind = "";
        if (kind.equals("GEO") && lastGeoId.isEmpty()) kind = "";
        if (kind.isEmpty()) kind = lastGeoId.isEmpty() ? "SKIN" : "GEO";
        // Only ENTITY can do without a texture; a model chosen with no texture yields null.
        if (!kind.equals("ENTITY") && lastTextureId.isEmpty()) return null;
        ContentState s = new ContentState();
        s.kind = kind;
        s.textureId = kind.equals("ENTITY") ? "" : lastTextureId;
        s.geoId = kind.equals("GEO") ? lastGeoId : "";
        s.entityTypeId = kind.equals("ENTITY") ? lastEntityId : "";
        s.slim = lastSlim;
        s.scale = lastScale;
        s.yOff = lastYOff;
        return s;
    }

    /** Przebranie celu: moje najpierw, potem zsynchronizowane; null, gdy brak. */
    public static ContentState get(UUID target) {
        if (target == null) return null;
        ContentState s = MINE.get(target);
        // MINE wins, so a synced disguise on the same target stays hidden until clear removes
        // mine.
        return s != null ? s : SYNCED.get(target);
    }

    public static boolean isEmpty() {
        return MINE.isEmpty() && SYNCED.isEmpty();
    }

    public static Map<UUID, ContentState> snapshotMine() {
        // A copy, so callers can iterate it while MINE keeps changing.
        return new HashMap<>(MINE);
    }

    public static int syncedCount() {
        return SYNCED.size();
    }

    /** Podmienia przebrania od innych; null czysci. */
    public static void setSynced(Map<UUID, ContentState> m) {
        // An immutable copy, so get reads a fixed snapshot; Map.copyOf throws on null keys or
        // values.
        SYNCED = m == null ? Map.of() : Map.copyOf(m);
    }
}
