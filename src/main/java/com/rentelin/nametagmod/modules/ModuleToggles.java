/*
 * Keeps the set of module ids the player has switched on, stored as a JSON object with an
 * "enabled" string array in the loader's config directory. Every public call first runs
 * ensureLoaded, which reads the file at most once. After that, set and toggle change the in-memory
 * set and rewrite the whole file. Read and write errors are swallowed, so a missing or broken file
 * leaves the set empty or partly filled.
 */
package com.rentelin.nametagmod.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persystowane włączanie/wyłączanie modułów.
 *
 * <p>Plik: {@code config/extremeplus_modules.json}, format:
 * {@code {"enabled":["eap","rtp"]}}. Wczytywany leniwie przy pierwszym
 * użyciu, zapisywany po każdej zmianie.
 */
public final class ModuleToggles {
    private static final Path PATH =
        FabricLoader.getInstance().getConfigDir().resolve("extremeplus_modules.json");
    private static final Set<String> ENABLED = ConcurrentHashMap.newKeySet();
    private static volatile boolean loaded = false;

    private ModuleToggles() {}

    private static synchronized void ensureLoaded() {
        if (loaded) return;
        // The flag is raised before the read, so a failed parse is not retried on later calls. Ids
        // added before an element throws stay in the set.
        loaded = true;
        try {
            if (!Files.exists(PATH)) return;
            JsonObject o = JsonParser.parseString(Files.readString(PATH)).getAsJsonObject();
            if (o.has("enabled") && o.get("enabled").isJsonArray()) {
                for (JsonElement e : o.getAsJsonArray("enabled")) {
                    ENABLED.add(e.getAsString());
                }
            }
        } catch (Exception ignored) {}
    }

    /** {@code true} jeśli moduł {@code id} jest włączony. Brak pliku,
     *  brak wpisu lub {@code null} = {@code false}. */
    public static boolean isOn(String id) {
        ensureLoaded();
        // A null id is reported as off without touching the set.
        return id != null && ENABLED.contains(id);
    }

    /** Setter. Persystuje do {@code config/extremeplus_modules.json}. */
    public static void set(String id, boolean on) {
        ensureLoaded();
        if (id == null) return;
        // Adding an id that is already present, or removing one that is absent, leaves the set
        // unchanged, but the file is still rewritten.
        if (on) ENABLED.add(id); else ENABLED.remove(id);
        save();
    }

    /**
     * Reads the current state through isOn and then writes the flipped value through set, which
     * also saves the file.
     */
    public static void toggle(String id) {
        set(id, !isOn(id));
    }

    private static void save() {
        try {
            // Creates the config directory first, so the first save succeeds even when the
            // directory does not exist yet.
            Files.createDirectories(PATH.getParent());
            JsonObject o = new JsonObject();
            JsonArray a = new JsonArray();
            // The array order follows the concurrent set's iteration order, not the order in which
            // modules were switched on.
            for (String s : ENABLED) a.add(s);
            o.add("enabled", a);
            Files.writeString(PATH, o.toString());
        } catch (Exception ignored) {}
    }
}
