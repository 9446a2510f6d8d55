package com.rentelin.ep.modules.customcontent;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/**
 * Wiąże klucz itemu z aktywną definicją ({@link CustomItemState} dla kluczy {@code "cmd:<id>"},
 * w przeciwnym razie {@link ItemReskinState}) i wypieczonym modelem.
 */
public final class ItemRuntime {

    private ItemRuntime() {}

    /**
     * Uchwyt jednego aktywnego reskinu: wypieczony model, tekstura, skala, przesunięcie Y i nazwa.
     */
    public static final class Handle {
        public GeoModel.Baked baked;
        public class_2960 tex;
        public float scale;
        public float yOff;
        public String name = "";
    }

    private static final ConcurrentHashMap<String, GeoModel.Baked> BAKED = new ConcurrentHashMap<>();
    /**
     * Geometry ids that failed to parse are kept here so they are not parsed again until clear.
     */
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

    /**
     * Uchwyt dla klucza itemu, lub null, gdy brak definicji, tekstura nie jest jeszcze
     * zarejestrowana albo model nie dał się sparsować.
     */
    public static Handle handleFor(String key) {
        if (key == null) return null;
        String geoId, texId;
        float scale, yOff;
        String name;
        if (key.startsWith(ItemKeys.CMD_PREFIX)) {
            CustomItemState.Def d = CustomItemState.get(key.substring(ItemKeys.CMD_PREFIX.length()));
            if (d == null) return null;
            geoId = d.geoId; texId = d.textureId; scale = d.scale; yOff = d.yOff; name = d.name;
        } else {
            ItemReskinState.Reskin r = ItemReskinState.get(key); // własna-najpierw, potem SYNCED
            if (r == null) return null;
            geoId = r.geoId; texId = r.textureId; scale = r.scale; yOff = r.yOff; name = r.name;
        }
        if (geoId == null || geoId.isEmpty() || texId == null || texId.isEmpty()) return null;
        // A geometry that failed before stays disabled until clear is called.
        if (FAILED.contains(geoId)) return null;

        // Tekstura jeszcze niezarejestrowana: przypnij i zarejestruj z AssetStore, na razie null.
        class_2960 tex = ContentTextureRegistry.locFor(texId);
        // The first call for a new texture only starts registration and returns null; a later call
        // returns the handle once locFor resolves.
        if (tex == null) {
            byte[] png = AssetStore.bytes(texId);
            if (png != null) {
                ContentTextureRegistry.pin(texId);
                ContentTextureRegistry.ensure(texId, png);
            }
            return null;
        }

        GeoModel.Baked baked = BAKED.get(geoId);
        if (baked == null) {
            byte[] j = AssetStore.bytes(geoId);
            if (j == null) return null;
            // Only a successful bake is cached; missing bytes are not recorded as failures, so
            // they are retried on every call.
            try { baked = GeoModelParser.parse(j).bake(); BAKED.put(geoId, baked); }
            catch (Throwable t) { FAILED.add(geoId); return null; }
        }

        Handle h = new Handle();
        h.baked = baked;
        h.tex = tex;
        // Zero or negative scale becomes 0.5 here as well, since cmd definitions do not go through
        // ItemReskinState.set.
        h.scale = scale <= 0f ? 0.5f : scale;
        h.yOff = yOff;
        h.name = name == null ? "" : name;
        return h;
    }

    /** Czyści cache wypieczonych modeli i listę modeli, których nie udało się sparsować. */
    public static void clear() {
        BAKED.clear();
        FAILED.clear();
    }
}
