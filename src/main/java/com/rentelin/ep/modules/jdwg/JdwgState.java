/*
 * Answers queries from JdwgConfig: the interior as an axis-aligned box, whether the local player
 * stands in it, and which loaded player is the stored viewer. The box queries add one to the max
 * corners so the last interior blocks are covered.
 */
package com.rentelin.ep.modules.jdwg;

import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_742;

/** Zapytania o stan: AABB wnętrza, obecność gracza w pokoju, widz. */
public final class JdwgState {

    private JdwgState() {}

    public static class_238 interiorAabb() {
        // Block coordinates are inclusive, so interior x -4..5 becomes the box -4.0..6.0.
        return new class_238(JdwgConfig.iMinX, JdwgConfig.iMinY, JdwgConfig.iMinZ,
                JdwgConfig.iMaxX + 1, JdwgConfig.iMaxY + 1, JdwgConfig.iMaxZ + 1);
    }

    public static boolean insideRoom() {
        if (!JdwgConfig.hasRoom) return false;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        double x = mc.field_1724.method_23317(), y = mc.field_1724.method_23318(), z = mc.field_1724.method_23321();
        // The Y range is looser than the box: from 0.6 below the floor to 1.5 above the top block.
        return x >= JdwgConfig.iMinX && x <= JdwgConfig.iMaxX + 1
                && z >= JdwgConfig.iMinZ && z <= JdwgConfig.iMaxZ + 1
                && y >= JdwgConfig.iMinY - 0.6 && y <= JdwgConfig.iMaxY + 1.5;
    }

    /**
     * Widz: nieusunięty gracz świata klienta o zapisanym UUID, albo null.
     */
    public static class_742 viewer() {
        String uuid = JdwgConfig.viewerUuid;
        // Without a stored UUID the player list is not scanned.
        if (uuid == null || uuid.isEmpty()) return null;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        for (class_742 p : mc.field_1687.method_18456()) {
            if (p.method_31481()) continue;
            // The comparison ignores case, so an upper-case stored UUID still matches.
            if (p.method_5667().toString().equalsIgnoreCase(uuid)) return p;
        }
        return null;
    }
}
