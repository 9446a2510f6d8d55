package com.rentelin.ep.modules.pelerynki;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Peleryny wybrane przez innych graczy (uuid -> id peleryny); mapa podmieniana w calosci. */
public final class CapesRuntime {
    private static volatile Map<UUID, String> active = new ConcurrentHashMap<>();

    private CapesRuntime() {}

    public static String get(UUID id) { return id == null ? null : active.get(id); }
}
