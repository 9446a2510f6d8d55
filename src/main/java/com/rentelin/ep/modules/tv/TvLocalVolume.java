/*
 * Keeps a per-TV volume multiplier keyed by TvState.posKey. The values are loaded from a JSON file
 * in the config directory on the first get or set, and the whole map is rewritten on every set. A
 * missing key reads as 1.0 and stored values are clamped to 0..2. I/O errors are only logged to
 * AuditLog, so the in-memory map keeps working.
 */
package com.rentelin.ep.modules.tv;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentelin.nametagmod.AuditLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

/** Lokalna glosnosc kazdego TV (tylko u mnie), po pozycji ekranu; 0..2, domyslnie 1.0; plik extremeplus_tv_volume.json. */
public final class TvLocalVolume {
    private static final Gson GSON = new Gson();
    private static final Map<String, Float> VOLUMES = new ConcurrentHashMap<>();
    private static volatile boolean loaded = false;

    private TvLocalVolume() {}

    public static float get(double x, double y, double z) {
        load();
        Float v = VOLUMES.get(TvState.posKey(x, y, z));
        return v == null ? 1.0F : v;
    }

    public static void set(double x, double y, double z, float v) {
        load();
        // For example, 3.5 is stored as 2.0 and -1 as 0.0.
        VOLUMES.put(TvState.posKey(x, y, z), Math.max(0.0F, Math.min(2.0F, v)));
        try {
            Files.writeString(path(), GSON.toJson(VOLUMES));
        } catch (Exception e) {
            AuditLog.log("[TV] zapis glosnosci: " + e);
        }
    }

    private static synchronized void load() {
        if (loaded) return;
        // The flag is set before reading, so a missing or broken file is not retried and the map
        // simply starts empty.
        loaded = true;
        try {
            if (!Files.exists(path())) return;
            Map<String, Float> m = GSON.fromJson(Files.readString(path()), new TypeToken<Map<String, Float>>() {}.getType());
            if (m != null) VOLUMES.putAll(m);
        } catch (Exception e) {
            AuditLog.log("[TV] odczyt glosnosci: " + e);
        }
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("extremeplus_tv_volume.json");
    }
}
