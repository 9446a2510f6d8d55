package com.rentelin.ep.modules.bodyparts;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/** Ostatnio znana tekstura skory kazdego gracza (na wypadek, gdy zniknie z listy graczy). */
public final class BodyPartsSkinCache {
    private BodyPartsSkinCache() {}

    /**
     * Concurrent map so any thread can read and write. Entries are overwritten but never removed.
     */
    private static final Map<UUID, class_2960> SKINS = new ConcurrentHashMap<>();

    public static class_2960 get(UUID id) {
        return id == null ? null : SKINS.get(id);
    }

    public static void put(UUID id, class_2960 skin) {
        // A null id or skin is ignored, so a known skin is never replaced by null.
        if (id != null && skin != null) SKINS.put(id, skin);
    }
}
