package com.rentelin.ep.modules.customcontent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

/**
 * Builds a vanilla model-part tree from a parsed .geo.json model.
 *
 * Coordinate convention: Bedrock/GeckoLib models author with +Y up, vanilla
 * model parts use +Y down. In bedrock space the Y of pivots/offsets is negated,
 * X and Y rotations are negated (degrees -> radians), and a cube spanning
 * oy..oy+sy becomes a box starting at -(oy - pivotY) - sy.
 */
public final class GeoModel {
    public int texWidth = 64, texHeight = 64;
    public final List<Bone> bones = new ArrayList<>();

    public static final class Bone {
        public String name;
        public String parent;          // nullable
        public float px, py, pz;       // pivot
        public float rx, ry, rz;       // rotation (degrees)
        public final List<Cube> cubes = new ArrayList<>();
    }

    public static final class Cube {
        public float ox, oy, oz;       // origin
        public float sx, sy, sz;       // size
        public float u, v;
        public float inflate;
        public boolean mirror;
        public boolean rotated;        // cube has its own rotation -> separate child part
        public float rx, ry, rz;       // cube rotation (degrees)
        public float px, py, pz;       // cube pivot
    }

    /** Baked, ready-to-render pieces. */
    public static final class Baked {
        public final class_630 root;
        public final Map<String, class_630> byName;
        Baked(class_630 root,
              Map<String, class_630> byName) {
            this.root = root;
            this.byName = byName;
        }
    }

    // Degrees -> radians.
    private static final float DEG = 0.017453292F;
    // Axis convention. Bedrock space: pivots/offsets get Y negated and rotations
    // negate X and Y. Otherwise values are used as authored.
    public boolean bedrockSpace = true;

    private float ySign() { return bedrockSpace ? -1f : 1f; }
    private float rotSign() { return bedrockSpace ? -1f : 1f; }

    public Baked bake() {
        class_5609 mesh = new class_5609();
        Map<String, Bone> boneByName = new LinkedHashMap<>();
        Map<String, String> safeName = new HashMap<>();
        int n = 0;
        for (Bone b : bones) {
            String safe = sanitize(b.name == null ? ("bone" + n) : b.name);
            while (safeName.containsValue(safe)) safe = safe + "_" + n;
            // Keys combine index and lowercase name so bones with duplicate names stay separate.
            safeName.put(keyOf(b, n), safe);
            boneByName.put(keyOf(b, n), b);
            n++;
        }
        // Process bones in dependency order: a bone is deferred until its named
        // parent has been built.
        class_5610 rootDef = mesh.method_32111();
        Map<String, class_5610> defByKey = new HashMap<>();
        // bone name -> bone pivot
        Map<String, float[]> pivotByName = new HashMap<>();
        // Pivots are keyed by lowercase name; with duplicate names the first bone wins, the one
        // whose part findKeyByName returns as the parent.
        for (Bone b : bones) pivotByName.putIfAbsent(lc(b.name), new float[]{b.px, b.py, b.pz});
        List<String> pending = new ArrayList<>(boneByName.keySet());
        int guard = 0;
        // The guard bounds the passes even if no progress is detected.
        while (!pending.isEmpty() && guard++ < bones.size() + 5) {
            List<String> next = new ArrayList<>();
            for (String key : pending) {
                Bone b = boneByName.get(key);
                boolean topLevel = (b.parent == null || b.parent.isEmpty()
                        || !pivotByName.containsKey(lc(b.parent)));
                class_5610 parentDef;
                float ppx = 0, ppy = 0, ppz = 0;        // parent's raw pivot
                if (topLevel) {
                    parentDef = rootDef;
                } else {
                    String parentKey = findKeyByName(boneByName, b.parent);
                    // The parent is not built yet; retry this bone in the next pass.
                    if (parentKey == null || !defByKey.containsKey(parentKey)) { next.add(key); continue; }
                    parentDef = defByKey.get(parentKey);
                    float[] pp = pivotByName.get(lc(b.parent));
                    ppx = pp[0]; ppy = pp[1]; ppz = pp[2];
                }
                class_5606 cubes = class_5606.method_32108();
                List<Cube> rotatedCubes = new ArrayList<>();
                for (Cube c : b.cubes) {
                    if (c.rotated) { rotatedCubes.add(c); continue; }   // own rotation -> child part
                    addCube(cubes, c, b.px, b.py, b.pz);
                }
                // Bone placement. Bedrock mode: offset is the pivot relative to the
                // parent's pivot, with Y negated. Otherwise the pivot is used raw.
                float offX, offY, offZ;
                // Example: a child pivot of (0, 24, 0) under a parent at (0, 12, 0) gives offset
                // (0, -12, 0).
                if (bedrockSpace) { offX = b.px - ppx; offY = ySign() * (b.py - ppy); offZ = b.pz - ppz; }
                else { offX = b.px; offY = b.py; offZ = b.pz; }
                class_5603 pose = class_5603.method_32091(
                        offX, offY, offZ,
                        rotSign() * b.rx * DEG, rotSign() * b.ry * DEG, b.rz * DEG);
                class_5610 def = parentDef.method_32117(safeName.get(key), cubes, pose);
                defByKey.put(key, def);
                // Own-rotation cubes: extra children of this bone's part, placed at
                // their own pivot relative to the bone pivot.
                int ci = 0;
                for (Cube c : rotatedCubes) {
                    class_5606 cb = class_5606.method_32108();
                    addCube(cb, c, c.px, c.py, c.pz);
                    class_5603 cpose = class_5603.method_32091(
                            c.px - b.px, ySign() * (c.py - b.py), c.pz - b.pz,
                            rotSign() * c.rx * DEG, rotSign() * c.ry * DEG, c.rz * DEG);
                    // The "$c" suffix plus a counter keeps cube part names unique under the bone.
                    def.method_32117(safeName.get(key) + "$c" + ci++, cb, cpose);
                }
            }
            // No bone resolved in a whole pass, so the rest can never resolve in dependency order.
            if (next.size() == pending.size()) {
                // Nothing resolved this pass (broken/cyclic parent refs) - attach
                // everything that's left to the root so geometry never vanishes.
                for (String key : next) {
                    Bone b = boneByName.get(key);
                    class_5606 cubes = class_5606.method_32108();
                    for (Cube c : b.cubes) { if (!c.rotated) addCube(cubes, c, b.px, b.py, b.pz); }
                    class_5603 pose = class_5603.method_32091(
                            b.px, ySign() * b.py, b.pz,
                            rotSign() * b.rx * DEG, rotSign() * b.ry * DEG, b.rz * DEG);
                    defByKey.put(key, rootDef.method_32117(safeName.get(key), cubes, pose));
                }
                next.clear();
            }
            pending = next;
        }

        // The second walk repeats the first order to fetch each baked part by the same name path.
        class_630 bakedRoot = class_5607.method_32110(mesh, texWidth, texHeight).method_32109();
        Map<String, class_630> partByKey = new HashMap<>();
        Map<String, class_630> byName = new HashMap<>();
        List<String> pendingParts = new ArrayList<>(boneByName.keySet());
        int partGuard = 0;
        while (!pendingParts.isEmpty() && partGuard++ < bones.size() + 5) {
            List<String> nextParts = new ArrayList<>();
            for (String key : pendingParts) {
                Bone b = boneByName.get(key);
                boolean topLevel = (b.parent == null || b.parent.isEmpty()
                        || !pivotByName.containsKey(lc(b.parent)));
                class_630 parentPart;
                if (topLevel) parentPart = bakedRoot;
                else {
                    String parentKey = findKeyByName(boneByName, b.parent);
                    // The part is looked up only after its parent part has been found.
                    if (parentKey == null || !partByKey.containsKey(parentKey)) { nextParts.add(key); continue; }
                    parentPart = partByKey.get(parentKey);
                }
                try {
                    class_630 part = parentPart.method_32086(safeName.get(key));
                    partByKey.put(key, part);
                    // Both the original and the sanitized lowercase names map to the part, so
                    // lookups work with either.
                    byName.put(lc(b.name), part);
                    byName.put(safeName.get(key).toLowerCase(Locale.ROOT), part);
                } catch (Exception ignored) {}
            }
            if (nextParts.size() == pendingParts.size()) {
                for (String key : nextParts) {
                    try {
                        class_630 part = bakedRoot.method_32086(safeName.get(key));
                        partByKey.put(key, part);
                        byName.put(lc(boneByName.get(key).name), part);
                    } catch (Exception ignored) {}
                }
                nextParts.clear();
            }
            pendingParts = nextParts;
        }
        return new Baked(bakedRoot, byName);
    }

    private void addCube(class_5606 cubes, Cube c,
                         float pivotX, float pivotY, float pivotZ) {
        // Texture offsets are truncated to whole pixels.
        cubes.method_32101((int) c.u, (int) c.v);
        if (c.mirror) cubes.method_32096();
        if (bedrockSpace) {
            // Box relative to the pivot, flipped from +Y up to +Y down.
            float by = -(c.oy - pivotY) - c.sy;
            cubes.method_32098(c.ox - pivotX, by, c.oz - pivotZ, c.sx, c.sy, c.sz,
                    new class_5605(c.inflate));
        } else {
            // box used as authored
            cubes.method_32098(c.ox, c.oy, c.oz, c.sx, c.sy, c.sz,
                    new class_5605(c.inflate));
        }
        // Mirroring is reset so it does not carry over to the next cube added to this builder.
        if (c.mirror) cubes.method_32106(false);
    }

    private static String findKeyByName(Map<String, Bone> map, String name) {
        String want = lc(name);
        for (Map.Entry<String, Bone> e : map.entrySet())
            if (lc(e.getValue().name).equals(want)) return e.getKey();
        return null;
    }

    private static String keyOf(Bone b, int idx) { return idx + ":" + lc(b.name); }

    /** Replaces every character other than letters, digits and underscore; never empty. */
    private static String sanitize(String s) {
        if (s == null || s.isEmpty()) return "bone";
        String r = s.replaceAll("[^A-Za-z0-9_]", "_");
        return r.isEmpty() ? "bone" : r;
    }
    private static String lc(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT); }
}
