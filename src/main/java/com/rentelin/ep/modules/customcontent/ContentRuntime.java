package com.rentelin.ep.modules.customcontent;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;
import net.minecraft.class_8685;

/** Cache renderu przebran per gracz (UUID): atrapa moba albo zbakowany model GEO, plus lokalny podglad. */
public final class ContentRuntime {
    private ContentRuntime() {}

    public static final class GeoHandle {
        public GeoModel.Baked baked;
        public class_2960 texture;
        public float scale = 1.0f;
        public float yOff;
    }

    /** Atrapa moba dla celu; entity null, gdy typu nie da sie utworzyc (nie probujemy co klatke). */
    private record Dummy(String typeId, class_1297 entity) {}

    /**
     * DUMMIES is keyed by player, while BAKED and FAILED are keyed by geo id. One broken model
     * therefore stays off for every player until clear().
     */
    private static final Map<UUID, Dummy> DUMMIES = new ConcurrentHashMap<>();
    private static final Map<String, GeoModel.Baked> BAKED = new ConcurrentHashMap<>();
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

    /** Podglad z ekranow Item/Obiekt: odswiezany co klatke, wygasa sam, gdy ekran go nie odswieza. */
    private static final long PREVIEW_TTL_MS = 500L;
    private static volatile UUID previewId;
    private static volatile ContentState previewState;
    private static volatile long previewAt;

    private static ContentState stateFor(UUID id) {
        if (id == null) return null;
        ContentState p = previewState;
        // The preview replaces the real disguise only for its own id, and only within 500 ms of
        // the last setPreview.
        if (p != null && id.equals(previewId) && System.currentTimeMillis() - previewAt < PREVIEW_TTL_MS) return p;
        return DisguiseState.get(id);
    }

    public static boolean isAnyActive() {
        return !DisguiseState.isEmpty()
                || (previewState != null && System.currentTimeMillis() - previewAt < PREVIEW_TTL_MS);
    }

    public static class_1297 entityFor(UUID id) {
        ContentState s = stateFor(id);
        if (s == null || !"ENTITY".equals(s.kind) || s.entityTypeId == null || s.entityTypeId.isEmpty()) return null;
        Dummy d = DUMMIES.get(id);
        // The dummy is rebuilt only when the type changes. A failed create is cached with a null
        // entity so the registry is not scanned every frame.
        if (d == null || !d.typeId().equals(s.entityTypeId)) {
            d = new Dummy(s.entityTypeId, create(s.entityTypeId));
            DUMMIES.put(id, d);
        }
        return d.entity();
    }

    private static class_1297 create(String typeId) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        try {
            // Linear scan comparing the full id text. No match or any exception gives null.
            for (class_1299<?> type : class_7923.field_41177) {
                class_2960 key = class_7923.field_41177.method_10221(type);
                if (key != null && key.toString().equals(typeId)) return type.method_5883(mc.field_1687, null);
            }
        } catch (Throwable ignored) {}
        return null;
    }

    public static float yOffFor(UUID id) {
        ContentState s = stateFor(id);
        return s == null ? 0.0f : s.yOff;
    }

    /** Podniesienie kamery dla przebrania za moba: roznica wysokosci oczu moba i gracza plus yOff. */
    public static float eyeOffFor(UUID id) {
        class_1297 dummy = entityFor(id);
        class_310 mc = class_310.method_1551();
        if (dummy == null || mc.field_1724 == null) return 0.0f;
        // Example: dummy eyes 0.5, player eyes 1.5, yOff 0.25 gives -0.75.
        return dummy.method_5751() - mc.field_1724.method_5751() + yOffFor(id);
    }

    /** Uchwyt modelu GEO; null, dopoki tekstura i model nie sa gotowe (wtedy rysuje sie vanilla). */
    public static GeoHandle geoFor(UUID id) {
        ContentState s = stateFor(id);
        if (s == null || !s.isGeo() || FAILED.contains(s.geoId)) return null;
        // The texture call also queues registration, so the model is parsed only once the texture
        // is ready.
        class_2960 tex = texture(s.textureId);
        if (tex == null) return null;
        GeoModel.Baked baked = BAKED.get(s.geoId);
        if (baked == null) {
            byte[] json = AssetStore.bytes(s.geoId);
            if (json == null) return null;
            // A parse failure marks the id in FAILED so it is not reparsed each frame. Missing
            // bytes are not a failure and are retried.
            try { baked = GeoModelParser.parse(json).bake(); BAKED.put(s.geoId, baked); }
            catch (Throwable t) { FAILED.add(s.geoId); return null; }
        }
        GeoHandle h = new GeoHandle();
        h.baked = baked;
        h.texture = tex;
        // A zero or negative scale falls back to 1.0.
        h.scale = s.scale <= 0f ? 1.0f : s.scale;
        h.yOff = s.yOff;
        return h;
    }

    /**
     * Skora gracza z przebraniem SKIN: jego tekstura i model ramion (slim/wide), reszta (peleryna) z cur;
     * null, gdy nie ma przebrania SKIN albo tekstura nie jest jeszcze zarejestrowana.
     */
    public static class_8685 skinFor(UUID id, class_8685 cur) {
        ContentState s = stateFor(id);
        if (cur == null || s == null || !"SKIN".equals(s.kind)) return null;
        class_2960 tex = texture(s.textureId);
        if (tex == null) return null;
        // Only the texture and arm model change; the other fields are taken unchanged from cur.
        return new class_8685(tex, cur.comp_1911(), cur.comp_1627(), cur.comp_1628(),
                s.slim ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123, cur.comp_1630());
    }

    /** Zarejestrowana tekstura assetu; dopoki jej nie ma, zleca rejestracje (gdy bajty sa) i zwraca null. */
    private static class_2960 texture(String texId) {
        // Returns null on the first call even when bytes exist, because ensure registers later on
        // the client thread.
        class_2960 tex = ContentTextureRegistry.locFor(texId);
        if (tex == null) {
            byte[] png = AssetStore.bytes(texId);
            if (png != null) {
                ContentTextureRegistry.pin(texId);
                ContentTextureRegistry.ensure(texId, png);
            }
        }
        return tex;
    }

    public static void setPreview(UUID id, ContentState state) {
        previewId = id;
        previewState = state;
        previewAt = System.currentTimeMillis();
    }

    public static void clearPreview() {
        // previewAt is left as it is; a null state alone ends the preview.
        previewState = null;
        previewId = null;
    }

    /** Przy wejsciu/wyjsciu z serwera: atrapy nalezaly do starego swiata, modele bakujemy od nowa. */
    public static void clear() {
        // Also called from CustomContentSync.reset on join and disconnect.
        DUMMIES.clear();
        BAKED.clear();
        FAILED.clear();
        clearPreview();
    }
}
