package com.rentelin.ep.modules.pelerynki;

import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Peleryny wybrane przez graczy (uuid -> id peleryny) z sekcji "capes"; mapa podmieniana w calosci. */
public final class CapesRuntime {
    /**
     * An immutable map swapped whole, so the render thread reads it without locking.
     */
    private static volatile Map<UUID, String> active = Map.of();

    private CapesRuntime() {}

    /** Na watku renderu dla kazdego gracza: tylko odczyt mapy. */
    public static String get(UUID id) { return id == null ? null : active.get(id); }

    /** Sekcja: {"&lt;uuid&gt;": {"cape": "&lt;id&gt;"}}; pusty id = bez peleryny. */
    public static void applyFromPoll(JsonElement section) {
        Map<UUID, String> map = new HashMap<>();
        // A disabled module or a bad section yields an empty map, so capes disappear instead of
        // staying stale.
        if (PelerynkiModule.INSTANCE.isEnabled() && section != null && section.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : section.getAsJsonObject().entrySet()) {
                try {
                    String cape = e.getValue().getAsJsonObject().get("cape").getAsString();
                    // An empty cape is not stored, so get() returns null for that player. A bad
                    // UUID key or a missing "cape" skips only that entry.
                    if (!cape.isEmpty()) map.put(UUID.fromString(e.getKey()), cape);
                } catch (RuntimeException ignored) {
                    // zly wpis pomijamy, reszta mapy zostaje
                }
            }
        }
        active = Map.copyOf(map);
    }
}
