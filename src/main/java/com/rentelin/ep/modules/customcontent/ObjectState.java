/*
 * Keeps this player's placed objects in insertion order, keeping at most 64 and dropping the
 * oldest. Every method synchronizes on the class, and snapshot returns a copy for readers.
 */
package com.rentelin.ep.modules.customcontent;

import java.util.ArrayList;
import java.util.List;

/** Obiekty 3D postawione w swiecie przez tego gracza (najwyzej 64, najstarsze wypadaja). */
public final class ObjectState {
    private ObjectState() {}

    public static final class Placed {
        public String id = "";
        public double x, y, z; public float yaw;
        public String geoId = "", textureId = "";
        public float scale = 1f, yOff = 0f;
        public String name = "";
    }

    /**
     * Kept in insertion order, so index 0 is always the oldest object.
     */
    private static final List<Placed> MINE = new ArrayList<>();
    /**
     * Never reset, not even by clearAll, so ids stay unique for as long as the class is loaded.
     */
    private static int counter = 0;

    public static synchronized void add(double x, double y, double z, float yaw,
            String geoId, String texId, float scale, float yOff, String name) {
        Placed p = new Placed();
        // Ids run "o0", "o1", "o2" and so on.
        p.id = "o" + (counter++);
        p.x = x; p.y = y; p.z = z; p.yaw = yaw;
        p.geoId = geoId; p.textureId = texId; p.scale = scale; p.yOff = yOff;
        p.name = name == null ? "" : name;
        // Adding a 65th object removes index 0, so the list holds the 64 newest.
        MINE.add(p);
        while (MINE.size() > 64) MINE.remove(0); // rozsadna czapa
    }

    public static synchronized void removeLast() { if (!MINE.isEmpty()) MINE.remove(MINE.size() - 1); }
    public static synchronized void clearAll() { MINE.clear(); }
    public static synchronized int count() { return MINE.size(); }
    /**
     * Returns a new list, so callers can iterate it without holding the lock.
     */
    public static synchronized List<Placed> snapshot() { return new ArrayList<>(MINE); }
}
