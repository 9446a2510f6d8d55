/*
 * Keeps named camera sets in a static list that is read once from a JSON file in the config
 * directory. The read happens on the first call to getPresets, save, load, delete or count,
 * through ensureLoaded. save snapshots CameraManager's cameras and the player's position, appends
 * a preset and rewrites the whole file, and delete removes a preset and rewrites the file as well.
 * load replaces CameraManager's cameras with the preset's, keeping their stored numbers, and
 * remembers the preset's player position. getTeleportTarget returns that position until the next
 * load or clearLastLoadedPos. Presets are addressed by list index.
 */
package com.rentelin.ep.modules.spectator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Zarzadza presetami/zestawami kamer.
 * Presety persystuja w: <katalog gry>/config/extremeplus_spectator_presets.json
 *
 * Kazdy preset zawiera:
 *   - pozycje kamer (origIndex, x, y, z, yaw, pitch)
 *   - opcjonalna pozycje gracza z chwili zapisu (do teleportacji)
 */
public class CameraPresetManager {

    // -- Dane -------------------------------------------------------------------

    public static class SavedCam {
        /**
         * Copy of one PlacedCamera; origIndex keeps its CAM number so load can give it back.
         */
        public final int origIndex;
        public final double x, y, z;
        public final float yaw, pitch;

        public SavedCam(int origIndex, double x, double y, double z, float yaw, float pitch) {
            this.origIndex = origIndex;
            this.x = x; this.y = y; this.z = z;
            this.yaw = yaw; this.pitch = pitch;
        }
    }

    public static class Preset {
        public final String name;
        public final List<SavedCam> cameras;
        /**
         * Null when no player existed at save time or when the file lacked the coordinate.
         */
        public final Double playerX, playerY, playerZ; // null = brak danych

        public Preset(String name, List<SavedCam> cameras,
                      Double playerX, Double playerY, Double playerZ) {
            this.name    = name;
            // Copied into an unmodifiable list, so later changes to the caller's list do not reach
            // the preset.
            this.cameras = Collections.unmodifiableList(new ArrayList<>(cameras));
            this.playerX = playerX;
            this.playerY = playerY;
            this.playerZ = playerZ;
        }
    }

    // -- Stan -------------------------------------------------------------------

    private static final List<Preset> presets = new ArrayList<>();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Set before the read, so loadFromFile runs at most once per session, even when it throws or
     * finds no file.
     */
    private static boolean loaded = false;

    /** Pozycja gracza z ostatnio zaladowanego presetu - do teleportacji po loadzie. */
    private static class_243 lastLoadedPlayerPos = null;

    // -- API -------------------------------------------------------------------

    public static List<Preset> getPresets() {
        ensureLoaded();
        return Collections.unmodifiableList(presets);
    }

    /** Zapisuje obecne kamery + pozycje gracza jako nowy preset. */
    public static String save(String name) {
        // Names are not checked for duplicates. The preset is appended, so its index for load and
        // delete is the previous count().
        ensureLoaded();
        class_310 mc = class_310.method_1551();
        Double px = null, py = null, pz = null;
        if (mc.field_1724 != null) {
            px = mc.field_1724.method_23317();
            py = mc.field_1724.method_23318();
            pz = mc.field_1724.method_23321();
        }

        List<SavedCam> cams = new ArrayList<>();
        for (PlacedCamera cam : CameraManager.getCameras()) {
            cams.add(new SavedCam(cam.index, cam.pos.field_1352, cam.pos.field_1351, cam.pos.field_1350, cam.yaw, cam.pitch));
        }

        presets.add(new Preset(name, cams, px, py, pz));
        saveToFile();
        return name;
    }

    /** Laduje preset: czysci aktualne kamery i wstawia kamery z presetu. */
    public static void load(int idx) {
        ensureLoaded();
        // An out-of-range index changes nothing, lastLoadedPlayerPos included.
        if (idx < 0 || idx >= presets.size()) return;
        Preset preset = presets.get(idx);

        // clear resets numbering before the stored numbers are re-added. If the file holds more
        // than MAX_CAMS cameras, addCameraWithIndex returns null for the rest and they are
        // dropped.
        CameraManager.clear();
        for (SavedCam cam : preset.cameras) {
            CameraManager.addCameraWithIndex(
                cam.origIndex,
                new class_243(cam.x, cam.y, cam.z),
                cam.yaw, cam.pitch
            );
        }

        // A position missing any coordinate (a damaged file) counts as none.
        lastLoadedPlayerPos = (preset.playerX != null && preset.playerY != null && preset.playerZ != null)
            ? new class_243(preset.playerX, preset.playerY, preset.playerZ)
            : null;
    }

    public static void delete(int idx) {
        ensureLoaded();
        if (idx < 0 || idx >= presets.size()) return;
        // Later presets shift down by one, so an index a caller held for them now points to the
        // next preset.
        presets.remove(idx);
        saveToFile();
    }

    public static int count() { ensureLoaded(); return presets.size(); }

    /**
     * Zwraca pozycje do ktorej teleportowac gracza po zaladowaniu zestawu:
     * pozycja gracza z zaladowanego presetu, a gdy jej brak - pierwsza kamera.
     * Zwraca null gdy nie ma ani jednego, ani drugiego.
     */
    public static class_243 getTeleportTarget() {
        // Priorytet: pozycja zapisana w presecie
        if (lastLoadedPlayerPos != null) return lastLoadedPlayerPos;
        // This fallback also covers cameras placed by hand with no preset loaded. get(0) is the
        // first in list order, which after load is the order in the file.
        List<PlacedCamera> cams = CameraManager.getCameras();
        if (!cams.isEmpty()) return cams.get(0).pos;
        return null;
    }

    /** Czysci zapisana pozycje teleportu. */
    public static void clearLastLoadedPos() {
        lastLoadedPlayerPos = null;
    }

    // -- Persystencja -------------------------------------------------------------

    private static void ensureLoaded() {
        if (!loaded) { loaded = true; loadFromFile(); }
    }

    private static File getSaveFile() {
        // The config directory is taken under field_1697 of the client instance on each call.
        File dir = new File(class_310.method_1551().field_1697, "config");
        return new File(dir, "extremeplus_spectator_presets.json");
    }

    private static void saveToFile() {
        File file = getSaveFile();
        try {
            // mkdirs covers a first save with no config directory. A failed write is only logged,
            // and the in-memory list keeps the change.
            file.getParentFile().mkdirs();
            JsonArray arr = new JsonArray();
            for (Preset preset : presets) {
                JsonObject obj = new JsonObject();
                obj.addProperty("name", preset.name);
                // All three coordinates are written only when playerX is set; load treats any
                // missing one as no position.
                if (preset.playerX != null) {
                    obj.addProperty("playerX", preset.playerX);
                    obj.addProperty("playerY", preset.playerY);
                    obj.addProperty("playerZ", preset.playerZ);
                }
                JsonArray cams = new JsonArray();
                for (SavedCam cam : preset.cameras) {
                    JsonObject c = new JsonObject();
                    c.addProperty("origIndex", cam.origIndex);
                    c.addProperty("x", cam.x);
                    c.addProperty("y", cam.y);
                    c.addProperty("z", cam.z);
                    c.addProperty("yaw",   cam.yaw);
                    c.addProperty("pitch", cam.pitch);
                    cams.add(c);
                }
                obj.add("cameras", cams);
                arr.add(obj);
            }
            try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                GSON.toJson(arr, w);
            }
        } catch (IOException e) {
            SpectatorModule.LOGGER.error("Nie mozna zapisac presetow kamer: {}", e.getMessage());
        }
    }

    private static void loadFromFile() {
        File file = getSaveFile();
        // A missing file leaves the list empty.
        if (!file.exists()) return;
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonArray arr = GSON.fromJson(r, JsonArray.class);
            // A null result returns without touching the list. Malformed JSON throws and is caught
            // by the outer handler.
            if (arr == null) return;
            // An entry that cannot be read is left out; the others stay loaded and are saved again.
            presets.clear();
            for (JsonElement el : arr) {
                try {
                    JsonObject obj = el.getAsJsonObject();
                    // A missing required field, a wrongly typed value or a non-object entry throws
                    // an unchecked exception, which skips only this entry.
                    String name = obj.get("name").getAsString();
                    Double px = obj.has("playerX") ? obj.get("playerX").getAsDouble() : null;
                    Double py = obj.has("playerY") ? obj.get("playerY").getAsDouble() : null;
                    Double pz = obj.has("playerZ") ? obj.get("playerZ").getAsDouble() : null;

                    List<SavedCam> cams = new ArrayList<>();
                    // A preset without "cameras" loads with no cameras. A single bad camera entry
                    // throws and skips its whole preset.
                    JsonArray camArr = obj.has("cameras") ? obj.getAsJsonArray("cameras") : null;
                    if (camArr != null) {
                        for (JsonElement ce : camArr) {
                            JsonObject c = ce.getAsJsonObject();
                            cams.add(new SavedCam(
                                c.get("origIndex").getAsInt(),
                                c.get("x").getAsDouble(),
                                c.get("y").getAsDouble(),
                                c.get("z").getAsDouble(),
                                c.get("yaw").getAsFloat(),
                                c.get("pitch").getAsFloat()
                            ));
                        }
                    }
                    presets.add(new Preset(name, cams, px, py, pz));
                } catch (RuntimeException e) {
                    SpectatorModule.LOGGER.error("Pominieto uszkodzony zestaw kamer: {}", e.getMessage());
                }
            }
        } catch (IOException | RuntimeException e) {
            SpectatorModule.LOGGER.error("Nie mozna wczytac presetow kamer: {}", e.getMessage());
        }
    }
}
