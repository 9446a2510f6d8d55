package com.rentelin.ep.modules.bodyparts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;

/** Stan RUNTIME (bez zapisu): aktywne odciecia czesci ciala per gracz.
 *  Mapa jest podmieniana w calosci; czytana m.in. przez renderery i HUD. */
public final class BodyPartsRuntime {
    private BodyPartsRuntime() {}

    /** Pojedyncza odcieta czesc. */
    public static final class Item {
        /**
         * Compared with == against single bits elsewhere, so each Item is expected to hold exactly
         * one bit.
         */
        public int part;       // bity BodyParts
        public java.util.UUID holder;
        /** UUID oryginalnego wlasciciela skory przeszczepionej czesci
         *  (null = czesc nie jest przeszczepem). */
        public java.util.UUID source;
        public double x, y, z; // pozycja w swiecie
    }

    /** Aktualne odciecia gracza. */
    public static final class Active {
        public int cutMask;
        public final List<Item> items = new ArrayList<>();
    }

    /**
     * Volatile reference: readers see either the old map or the new one as a whole, never a
     * half-built one.
     */
    private static volatile Map<UUID, Active> active = new ConcurrentHashMap<>();

    /** Zamien cala mape naraz. */
    public static void setActive(Map<UUID, Active> incoming) {
        // Null becomes an empty map, so view() and the lookups never return or read a null map.
        active = (incoming != null) ? incoming : new ConcurrentHashMap<>();
    }

    /** Wyzeruj (rozlaczenie z serwera / nowa sesja). */
    public static void clear() { active = new ConcurrentHashMap<>(); }

    public static boolean isAnyActive() { return !active.isEmpty(); }

    /** Biezaca mapa (tylko do odczytu). */
    public static Map<UUID, Active> view() { return active; }

    /** Maska odcietych czesci gracza po uuid (0 gdy brak). */
    public static int maskFor(UUID id) {
        if (id == null) return 0;
        Active a = active.get(id);
        return a == null ? 0 : a.cutMask;
    }

    /** Lokalny gracz: maska odcietych czesci MINUS czesci przeszczepione na niego. */
    public static int localMask() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return 0;
        UUID id = mc.field_1724.method_5667();
        // Transplanted parts are removed from the local view; for example cut 0b10011 and
        // transplant 0b00010 give 0b10001.
        return maskFor(id) & ~transplantMaskFor(id);
    }

    /** UUID oryginalnego wlasciciela skory czesci {@code bit} gracza {@code target}
     *  (dawca przeszczepu), albo null gdy ta czesc nie jest przeszczepem. */
    public static java.util.UUID sourceFor(UUID target, int bit) {
        if (target == null) return null;
        Active a = active.get(target);
        if (a == null) return null;
        // Returns the first matching transplant entry; a plain cut of the same bit is skipped.
        for (Item it : a.items) if (it.part == bit && it.source != null) return it.source;
        return null;
    }

    /** Bity czesci gracza, ktore sa przeszczepami (maja source). */
    public static int transplantMaskFor(UUID target) {
        if (target == null) return 0;
        Active a = active.get(target);
        if (a == null) return 0;
        int m = 0;
        // ORs every transplant entry's bits, whatever the cutMask says.
        for (Item it : a.items) if (it.source != null) m |= it.part;
        return m;
    }

    /** Odcieta glowa gracza - null gdy nie ma. */
    public static Item headItem(UUID id) {
        if (id == null) return null;
        Active a = active.get(id);
        if (a == null) return null;
        // Exact comparison, so an item whose part holds HEAD together with other bits is not
        // found.
        for (Item it : a.items) if (it.part == BodyParts.HEAD) return it;
        return null;
    }
}
