package com.rentelin.ep.modules.streamtweaks;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StreamTweaksRuntime {

    /** Ustawienia jednego streamera. */
    public static final class Rec {
        public final int radius;
        public final boolean hide;
        public final boolean boundary; // granica rysowana dla innych + komunikat wejścia/wyjścia

        public Rec(int radius, boolean hide, boolean boundary) {
            this.radius = radius;
            this.hide = hide;
            this.boundary = boundary;
        }
    }

    /** Podmiana całej mapy naraz; czytający widzą zawsze spójny zestaw. */
    private static volatile Map<UUID, Rec> active = new ConcurrentHashMap<>();

    private StreamTweaksRuntime() {}

    public static void setActive(Map<UUID, Rec> map) {
        // null is treated as "no streamers", so readers never get a null map.
        active = map != null ? map : new ConcurrentHashMap<UUID, Rec>();
    }

    public static void clear() { active = new ConcurrentHashMap<UUID, Rec>(); }

    /** Tylko do odczytu. */
    public static Map<UUID, Rec> all() { return Collections.unmodifiableMap(active); }

    /** Rekord streamera albo null. */
    public static Rec get(UUID id) { return id == null ? null : active.get(id); }

    public static boolean isAnyActive() { return !active.isEmpty(); }
}
