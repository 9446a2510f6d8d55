/*
 * Turns model JSON bytes into a GeoModel of named bones holding cubes, accepting Bedrock geometry,
 * legacy Bedrock, Blockbench .bbmodel and OptiFine .jem layouts. parse strips a UTF-8 BOM, picks
 * the layout by probing top-level keys in a fixed order, and hands the root to one format reader.
 * The Bedrock and legacy readers share parseBones, the .bbmodel reader recurses through the
 * outliner, and the .jem reader recurses through submodels. Every reader links a bone to its
 * parent only by the parent's name string, and appends a parent before its children. Small opt and
 * arr helpers turn missing, null or mistyped JSON values into defaults instead of exceptions.
 */
package com.rentelin.ep.modules.customcontent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Parser modeli 3D do wewnętrznego modelu GeoModel.
 * Obsługuje: Bedrock .geo.json, legacy Bedrock (obiekt z "bones"), Blockbench .bbmodel
 * oraz OptiFine .jem.
 */
public final class GeoModelParser {

    private GeoModelParser() {}

    /** Parsuje .geo.json, .bbmodel lub .jem (Bedrock / Blockbench / OptiFine / legacy Bedrock). */
    public static GeoModel parse(byte[] jsonBytes) {
        // The BOM is removed before decoding so the text starts at the JSON itself; a root that is
        // not an object throws IllegalStateException from getAsJsonObject.
        String s = new String(stripBom(jsonBytes), StandardCharsets.UTF_8);
        JsonObject root = JsonParser.parseString(s).getAsJsonObject();
        // Order matters: a file with both Bedrock and .bbmodel keys is read as Bedrock, and a
        // .bbmodel is claimed before the .jem check runs.
        if (root.has("minecraft:geometry") || hasGeometryShape(root)) {
            return parseBedrock(root);
        }
        if (root.has("elements") && root.has("outliner")) {
            return parseBbmodel(root);
        }
        // A .jem is recognised only by its first models entry carrying one of four OptiFine keys;
        // an empty array or a first entry that is not an object falls through to the legacy
        // search.
        if (root.has("models") && root.get("models").isJsonArray()) {
            JsonArray ms = root.getAsJsonArray("models");
            if (ms.size() > 0 && ms.get(0).isJsonObject()) {
                JsonObject m0 = ms.get(0).getAsJsonObject();
                if (m0.has("boxes") || m0.has("part") || m0.has("submodels") || m0.has("translate")) {
                    return parseJem(root);
                }
            }
        }
        // Legacy Bedrock — pierwszy obiekt z polem "bones". Ostatni fallback.
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            if (e.getValue().isJsonObject()
                    && e.getValue().getAsJsonObject().has("bones")) {
                return parseLegacyGeo(e.getValue().getAsJsonObject());
            }
        }
        // Reached when no probe matched, including for an empty root object.
        throw new IllegalArgumentException(
                "Nieznany format modelu (oczekiwano Bedrock .geo.json lub Blockbench .bbmodel)");
    }

    /** Wyciąga osadzoną w .bbmodel teksturę (base64 "source"), null jeśli brak. */
    public static byte[] extractEmbeddedTexture(byte[] jsonBytes) {
        // Any failure, from malformed JSON or a non-string source to invalid base64, is swallowed
        // and yields null.
        try {
            JsonObject root = JsonParser.parseString(
                    new String(stripBom(jsonBytes), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!root.has("textures") || !root.get("textures").isJsonArray()) return null;
            for (JsonElement el : root.getAsJsonArray("textures")) {
                if (!el.isJsonObject()) continue;
                JsonObject t = el.getAsJsonObject();
                if (!t.has("source")) continue;
                String src = t.get("source").getAsString();
                // Only data-URI style sources are used: everything after the first base64, marker
                // is the payload, and entries without the marker are skipped so a later texture
                // can still supply one.
                int marker = src.indexOf("base64,");
                if (marker < 0) continue;
                // An invalid payload here ends the whole search with null rather than moving on to
                // the next texture.
                return Base64.getDecoder().decode(src.substring(marker + "base64,".length()).trim());
            }
        } catch (Exception ignored) {}
        return null;
    }

    private static boolean hasGeometryShape(JsonObject root) {
        return root.has("format_version") && root.has("minecraft:geometry");
    }

    // ---- Bedrock geometry (minecraft:geometry[], używana pierwsza pozycja) ----
    private static GeoModel parseBedrock(JsonObject root) {
        JsonArray geos = root.getAsJsonArray("minecraft:geometry");
        // Only the first geometry entry is read; any others in the array are ignored.
        if (geos == null || geos.size() == 0) throw new IllegalArgumentException("Pusta geometria");
        JsonObject geo = geos.get(0).getAsJsonObject();
        GeoModel m = new GeoModel();
        // Texture size is assigned only when description exists, and each missing or mistyped key
        // then falls back to 64.
        if (geo.has("description")) {
            JsonObject d = geo.getAsJsonObject("description");
            m.texWidth = optInt(d, "texture_width", 64);
            m.texHeight = optInt(d, "texture_height", 64);
        }
        if (geo.has("bones")) parseBones(geo.getAsJsonArray("bones"), m);
        // Throws when bones is absent or every entry was skipped, so this path never returns a
        // model without bones.
        if (m.bones.isEmpty()) throw new IllegalArgumentException("Brak kosci w modelu");
        return m;
    }

    /** Legacy Bedrock geo-obiekt: klucze bez podkreślnika (texturewidth/textureheight). */
    private static GeoModel parseLegacyGeo(JsonObject geo) {
        GeoModel m = new GeoModel();
        // Old-format keys take priority: texturewidth wins over texture_width, which wins over 64.
        m.texWidth = optInt(geo, "texturewidth", optInt(geo, "texture_width", 64));
        m.texHeight = optInt(geo, "textureheight", optInt(geo, "texture_height", 64));
        if (geo.has("bones")) parseBones(geo.getAsJsonArray("bones"), m);
        if (m.bones.isEmpty()) throw new IllegalArgumentException("Brak kosci w modelu");
        return m;
    }

    /**
     * Appends one Bone per object entry in array order, skipping non-objects; parent is stored as
     * a name and not resolved here, so an unknown parent name passes through unchanged.
     */
    private static void parseBones(JsonArray bones, GeoModel m) {
        for (JsonElement be : bones) {
            if (!be.isJsonObject()) continue;
            JsonObject bo = be.getAsJsonObject();
            GeoModel.Bone b = new GeoModel.Bone();
            b.name = optStr(bo, "name", "bone");
            b.parent = optStr(bo, "parent", null);
            // An absent pivot or rotation gives zeros; a short array fills its missing axes with
            // 0.
            float[] piv = optArr3(bo, "pivot", 0, 0, 0);
            b.px = piv[0]; b.py = piv[1]; b.pz = piv[2];
            float[] rot = optArr3(bo, "rotation", 0, 0, 0);
            b.rx = rot[0]; b.ry = rot[1]; b.rz = rot[2];
            if (bo.has("cubes") && bo.get("cubes").isJsonArray()) {
                for (JsonElement ce : bo.getAsJsonArray("cubes")) {
                    if (!ce.isJsonObject()) continue;
                    JsonObject co = ce.getAsJsonObject();
                    GeoModel.Cube c = new GeoModel.Cube();
                    float[] o = optArr3(co, "origin", 0, 0, 0);
                    float[] sz = optArr3(co, "size", 0, 0, 0);
                    c.ox = o[0]; c.oy = o[1]; c.oz = o[2];
                    c.sx = sz[0]; c.sy = sz[1]; c.sz = sz[2];
                    c.inflate = optFloat(co, "inflate", 0f);
                    c.mirror = optBool(co, "mirror", false);
                    if (co.has("uv") && co.get("uv").isJsonArray()) {
                        JsonArray uv = co.getAsJsonArray("uv");
                        // Only box UV is read; a per-face uv object fails the isJsonArray test and
                        // leaves the cube's u and v untouched.
                        if (uv.size() >= 2) { // box-UV: para pikseli
                            c.u = uv.get(0).getAsFloat(); c.v = uv.get(1).getAsFloat();
                        }
                    }
                    // Cube rotation is recorded only when some axis is nonzero, so [0,0,0] counts
                    // as none; the pivot then defaults to the cube's own origin, e.g. origin
                    // [-4,0,-2] with no pivot rotates about (-4,0,-2).
                    if (co.has("rotation")) {
                        float[] cr = optArr3(co, "rotation", 0, 0, 0);
                        if (cr[0] != 0 || cr[1] != 0 || cr[2] != 0) {
                            c.rotated = true;
                            c.rx = cr[0];
                            c.ry = cr[1];
                            c.rz = cr[2];
                            float[] cp = optArr3(co, "pivot", c.ox, c.oy, c.oz);
                            c.px = cp[0]; c.py = cp[1]; c.pz = cp[2];
                        }
                    }
                    b.cubes.add(c);
                }
            }
            m.bones.add(b);
        }
    }

    // ---- Blockbench .bbmodel (generic) ----
    private static GeoModel parseBbmodel(JsonObject root) {
        GeoModel m = new GeoModel();
        if (root.has("resolution") && root.get("resolution").isJsonObject()) {
            JsonObject res = root.getAsJsonObject("resolution");
            m.texWidth = optInt(res, "width", 64);
            m.texHeight = optInt(res, "height", 64);
        }
        // Elements are indexed by uuid so the outliner can reference them; elements without a uuid
        // are dropped entirely, even from the fallback root below.
        Map<String, JsonObject> elems = new HashMap<>();
        for (JsonElement el : root.getAsJsonArray("elements")) {
            if (!el.isJsonObject()) continue;
            JsonObject e = el.getAsJsonObject();
            if (e.has("uuid")) elems.put(e.get("uuid").getAsString(), e);
        }
        walkOutliner(root.getAsJsonArray("outliner"), null, elems, m);
        // Because this iterates a HashMap, the cube order in the fallback bone is not the file
        // order.
        if (m.bones.isEmpty()) {
            // outliner bez grup — zbierz wszystkie elementy do jednego rootu
            GeoModel.Bone b = new GeoModel.Bone();
            b.name = "root";
            for (JsonObject e : elems.values()) addBbElementCube(b, e);
            m.bones.add(b);
        }
        return m;
    }

    /**
     * Depth-first walk: each group's bone is added before its subgroups, so parents precede
     * children in m.bones, and nested groups get this group's name as parent.
     */
    private static void walkOutliner(JsonArray nodes, String parentName,
                                     Map<String, JsonObject> elems, GeoModel m) {
        if (nodes == null) return;
        for (JsonElement node : nodes) {
            // Top-level element uuids outside any group get no bone here; they reach the model
            // only through the all-elements fallback when no group exists at all.
            if (node.isJsonPrimitive()) continue; // UUID elementu poza grupą
            if (!node.isJsonObject()) continue;
            JsonObject g = node.getAsJsonObject();
            GeoModel.Bone b = new GeoModel.Bone();
            b.name = optStr(g, "name", "group");
            b.parent = parentName;
            float[] piv = optArr3(g, "origin", 0, 0, 0);
            b.px = piv[0]; b.py = piv[1]; b.pz = piv[2];
            float[] rot = optArr3(g, "rotation", 0, 0, 0);
            b.rx = rot[0]; b.ry = rot[1]; b.rz = rot[2];

            if (g.has("children") && g.get("children").isJsonArray()) {
                for (JsonElement ch : g.getAsJsonArray("children")) {
                    if (ch.isJsonPrimitive()) {
                        // A child uuid with no matching element, unknown or uuid-less, is silently
                        // skipped.
                        JsonObject e = elems.get(ch.getAsString());
                        if (e != null) addBbElementCube(b, e);
                    }
                }
            }
            m.bones.add(b);
            if (g.has("children") && g.get("children").isJsonArray()) {
                // podgrupy (obiekty w tablicy children) — przekaż dalej z nazwą tej grupy
                JsonArray sub = new JsonArray();
                for (JsonElement ch : g.getAsJsonArray("children")) if (ch.isJsonObject()) sub.add(ch);
                if (sub.size() > 0) walkOutliner(sub, b.name, elems, m);
            }
        }
    }

    private static void addBbElementCube(GeoModel.Bone b, JsonObject e) {
        if (!e.has("from") || !e.has("to")) return;
        // Size is the corner difference, e.g. from [0,0,0] to [4,8,2] gives size 4x8x2; if to is
        // below from on an axis, that size is negative and kept as is.
        float[] from = arr3(e.getAsJsonArray("from"));
        float[] to = arr3(e.getAsJsonArray("to"));
        GeoModel.Cube c = new GeoModel.Cube();
        c.ox = from[0]; c.oy = from[1]; c.oz = from[2];
        c.sx = to[0] - from[0]; c.sy = to[1] - from[1]; c.sz = to[2] - from[2];
        c.inflate = optFloat(e, "inflate", 0f);
        // Blockbench stores the mirror flag as mirror_uv where Bedrock cubes use mirror.
        c.mirror = optBool(e, "mirror_uv", false);
        if (e.has("uv_offset") && e.get("uv_offset").isJsonArray()) {
            JsonArray uv = e.getAsJsonArray("uv_offset");
            if (uv.size() >= 2) { c.u = uv.get(0).getAsFloat(); c.v = uv.get(1).getAsFloat(); }
        }
        if (e.has("rotation") && e.get("rotation").isJsonArray()) {
            float[] cr = arr3(e.getAsJsonArray("rotation"));
            if (cr[0] != 0 || cr[1] != 0 || cr[2] != 0) {
                c.rotated = true;
                c.rx = cr[0]; c.ry = cr[1]; c.rz = cr[2];
                // Kształt elementu Blockbencha jest obrócony wokół jego własnego origin.
                float[] cp = optArr3(e, "origin", c.ox, c.oy, c.oz);
                c.px = cp[0]; c.py = cp[1]; c.pz = cp[2];
            }
        }
        b.cubes.add(c);
    }

    // ---- OptiFine .jem (lista modeli, hierarchia przez "submodels") ----
    /**
     * OptiFine .jem. Struktura: {textureSize:[w,h], models:[{part|id, translate, rotate,
     * invertAxis, boxes:[{coordinates:[x,y,z,dx,dy,dz], textureOffset:[u,v], sizeAdd}],
     * submodels:[...]}]}. Model nie jest w układzie Bedrocka (bedrockSpace = false).
     */
    private static GeoModel parseJem(JsonObject root) {
        GeoModel m = new GeoModel();
        m.bedrockSpace = false;
        if (root.has("textureSize") && root.get("textureSize").isJsonArray()) {
            JsonArray ts = root.getAsJsonArray("textureSize");
            // Both dimensions are taken only when at least two values exist; otherwise neither
            // field is assigned here.
            if (ts.size() >= 2) { m.texWidth = ts.get(0).getAsInt(); m.texHeight = ts.get(1).getAsInt(); }
        }
        JsonArray models = root.getAsJsonArray("models");
        if (models == null || models.size() == 0) throw new IllegalArgumentException("jem: brak 'models'");
        // A one-element array gives every recursive call the same counter, so unnamed parts across
        // the whole tree get distinct names part0, part1 and so on in visit order.
        int[] counter = {0};
        for (JsonElement me : models) {
            if (me.isJsonObject()) parseJemPart(me.getAsJsonObject(), null, m, counter);
        }
        // Fails when no models entry was an object.
        if (m.bones.isEmpty()) throw new IllegalArgumentException("jem: brak czesci");
        return m;
    }

    private static void parseJemPart(JsonObject o, String parent, GeoModel m, int[] counter) {
        GeoModel.Bone b = new GeoModel.Bone();
        String part = optStr(o, "part", null);
        String id = optStr(o, "id", null);
        // Name priority is part, then id, then a generated name; the counter advances only when a
        // generated name is used.
        b.name = part != null ? part : (id != null ? id : ("part" + (counter[0]++)));
        b.parent = parent;
        // invertAxis defaults to "xy"; each axis letter it contains negates that axis of both
        // translate and rotate, e.g. "xy" with translate [1,2,3] gives pivot (-1,-2,3), while an
        // empty string inverts nothing.
        String inv = optStr(o, "invertAxis", "xy");
        if (inv == null) inv = "xy";
        boolean ix = inv.indexOf('x') >= 0, iy = inv.indexOf('y') >= 0, iz = inv.indexOf('z') >= 0;
        float[] tr = optArr3(o, "translate", 0, 0, 0);
        b.px = ix ? -tr[0] : tr[0];
        b.py = iy ? -tr[1] : tr[1];
        b.pz = iz ? -tr[2] : tr[2];
        float[] rot = optArr3(o, "rotate", 0, 0, 0);
        b.rx = ix ? -rot[0] : rot[0];
        b.ry = iy ? -rot[1] : rot[1];
        b.rz = iz ? -rot[2] : rot[2];

        if (o.has("boxes") && o.get("boxes").isJsonArray()) {
            for (JsonElement be : o.getAsJsonArray("boxes")) {
                if (!be.isJsonObject()) continue;
                JsonObject bo = be.getAsJsonObject();
                // Boxes without a coordinates array are skipped; a short array leaves the missing
                // origin or size values at 0.
                if (!bo.has("coordinates") || !bo.get("coordinates").isJsonArray()) continue;
                float[] co = arr6(bo.getAsJsonArray("coordinates"));
                GeoModel.Cube c = new GeoModel.Cube();
                // [x, y, z, dx, dy, dz] — origin i rozmiar.
                c.ox = co[0]; c.oy = co[1]; c.oz = co[2];
                c.sx = co[3]; c.sy = co[4]; c.sz = co[5];
                // sizeAdd maps to inflate; .jem boxes carry no mirror or per-box rotation here, so
                // those cube fields are left unset.
                c.inflate = optFloat(bo, "sizeAdd", 0f);
                if (bo.has("textureOffset") && bo.get("textureOffset").isJsonArray()) {
                    JsonArray uv = bo.getAsJsonArray("textureOffset");
                    if (uv.size() >= 2) { c.u = uv.get(0).getAsFloat(); c.v = uv.get(1).getAsFloat(); }
                }
                b.cubes.add(c);
            }
        }
        // The bone is added before recursing so each submodel names a parent already in the list.
        m.bones.add(b);
        if (o.has("submodels") && o.get("submodels").isJsonArray()) {
            for (JsonElement se : o.getAsJsonArray("submodels")) {
                if (se.isJsonObject()) parseJemPart(se.getAsJsonObject(), b.name, m, counter);
            }
        }
    }

    // ---- Utilities ----
    private static float[] arr6(JsonArray a) {
        // Missing positions and non-numeric entries stay 0; entries past the sixth are ignored.
        float[] r = new float[6];
        for (int i = 0; i < 6 && i < a.size(); i++) {
            try { r[i] = a.get(i).getAsFloat(); } catch (Exception ignored) {}
        }
        return r;
    }

    private static byte[] stripBom(byte[] b) {
        // Drops a leading EF BB BF UTF-8 byte-order mark; null or shorter input is returned as is.
        if (b != null && b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
            byte[] r = new byte[b.length - 3];
            System.arraycopy(b, 3, r, 0, r.length);
            return r;
        }
        return b;
    }

    /**
     * Each opt helper returns def for a missing key, a JSON null or a value Gson cannot convert,
     * e.g. a texture_width of "abc" yields 64 where that is the default passed in.
     */
    private static int optInt(JsonObject o, String k, int def) {
        try { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : def; } catch (Exception e) { return def; }
    }
    private static float optFloat(JsonObject o, String k, float def) {
        try { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsFloat() : def; } catch (Exception e) { return def; }
    }
    private static boolean optBool(JsonObject o, String k, boolean def) {
        try { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsBoolean() : def; } catch (Exception e) { return def; }
    }
    private static String optStr(JsonObject o, String k, String def) {
        try { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : def; } catch (Exception e) { return def; }
    }
    /**
     * Any non-array value falls back to the three defaults, but an array goes through arr3 even
     * when empty, giving zeros rather than the defaults.
     */
    private static float[] optArr3(JsonObject o, String k, float dx, float dy, float dz) {
        if (o.has(k) && o.get(k).isJsonArray()) return arr3(o.getAsJsonArray(k));
        return new float[]{dx, dy, dz};
    }
    /**
     * Same padding rules as arr6, for three values.
     */
    private static float[] arr3(JsonArray a) {
        float[] r = {0, 0, 0};
        for (int i = 0; i < 3 && i < a.size(); i++) {
            try { r[i] = a.get(i).getAsFloat(); } catch (Exception ignored) {}
        }
        return r;
    }
}
