/*
 * Turns the player's placed 3D objects into a ready-to-draw list, prepared once per update and not
 * on every frame. setObjects resolves each entry's texture and geo model, and the geo models are
 * parsed and baked once per geo id and then cached. Geo ids that fail to parse are recorded and
 * skipped until clear() runs. The renderer reads the list through getRenderList, and the list is
 * replaced as a whole, never edited in place.
 */
package com.rentelin.ep.modules.customcontent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/** Lista renderu obiektow 3D; przebudowywana tylko w setObjects, nie co klatke. */
public final class ObjectRuntime {
    private ObjectRuntime() {}

    /** Wpis renderu (wyliczany w setObjects). */
    public static final class Rendered {
        /**
         * World position, yaw, scale and vertical offset are copied from ObjectState.Placed, with
         * the scale already normalised.
         */
        public double x, y, z;
        public float yaw, scale, yOff;
        public String name = "";
        public GeoModel.Baked baked;
        public class_2960 tex;
    }

    /**
     * Volatile, so a reader on another thread sees either the previous complete list or the new
     * one.
     */
    private static volatile List<Rendered> RENDER = List.of(); // podmiana atomowa
    /**
     * Baked geo models keyed by geo id, kept across setObjects calls so each model is parsed only
     * once.
     */
    private static final ConcurrentHashMap<String, GeoModel.Baked> BAKED = new ConcurrentHashMap<>();
    /**
     * Geo ids whose parsing or baking threw. They stay excluded from every later rebuild until
     * clear() is called.
     */
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();

    /**
     * Returns the shared list itself, so callers must not modify it.
     */
    public static List<Rendered> getRenderList() { return RENDER; }

    /** Buduje gotowa liste renderu (GEO parsowane i cachowane raz na geoId,
     *  modele, ktorych nie da sie sparsowac, sa pomijane). */
    public static void setObjects(List<ObjectState.Placed> raw) {
        // Null or empty input yields an empty list and leaves the caches as they are.
        if (raw == null || raw.isEmpty()) { RENDER = List.of(); return; }
        List<Rendered> out = new ArrayList<>();
        for (ObjectState.Placed p : raw) {
            // An entry missing a geo id or a texture id is dropped without a message.
            if (p.geoId == null || p.geoId.isEmpty() || p.textureId == null || p.textureId.isEmpty()) continue;
            if (FAILED.contains(p.geoId)) continue;
            // tekstura
            if (AssetSync.ensureLocal(p.textureId, "TEXTURE")) {
                byte[] png = AssetStore.bytes(p.textureId);
                // Pins and registers the texture on every rebuild in which its bytes are available
                // locally.
                if (png != null) { ContentTextureRegistry.pin(p.textureId);
                    ContentTextureRegistry.ensure(p.textureId, png); }
            }
            // Skipped when no texture location is known, for example when the asset is not yet
            // local; a later rebuild can pick it up.
            class_2960 tex = ContentTextureRegistry.locFor(p.textureId);
            if (tex == null) continue;
            // geo (zbakowana raz, cache)
            GeoModel.Baked baked = BAKED.get(p.geoId);
            // Assets not yet local are skipped without being marked failed, so they are retried on
            // the next rebuild.
            if (baked == null) {
                if (!AssetSync.ensureLocal(p.geoId, "GEO")) continue;
                byte[] json = AssetStore.bytes(p.geoId);
                if (json == null) continue;
                // Any exception or error from parsing or baking marks the geo id as failed instead
                // of aborting the rebuild.
                try { baked = GeoModelParser.parse(json).bake(); BAKED.put(p.geoId, baked); }
                catch (Throwable t) { FAILED.add(p.geoId); continue; }
            }
            Rendered r = new Rendered();
            r.x = p.x; r.y = p.y; r.z = p.z;
            // A scale of zero or below becomes 1, so the model never collapses or flips.
            r.yaw = p.yaw; r.scale = p.scale <= 0f ? 1f : p.scale; r.yOff = p.yOff;
            r.name = p.name == null ? "" : p.name;
            r.baked = baked; r.tex = tex;
            out.add(r);
        }
        RENDER = out; // jedno przypisanie = renderer nigdy nie widzi polowki listy
    }

    /**
     * Also drops the cached models and the failed marks, so the next rebuild parses every geo id
     * again.
     */
    public static void clear() { RENDER = List.of(); BAKED.clear(); FAILED.clear(); }
}
