/*
 * Writes a presets file by hand with two damaged entries between two good ones, then checks
 * loading, the teleport target, saving a new set, deleting one, and how the file is rewritten each
 * time. The class_310 instance's field_1697 points at the temp directory, so the manager reads and
 * writes config/extremeplus_spectator_presets.json there. Preset indexes are positions in the kept
 * list: Stary is 0, Po nim is 1, and the saved Nowy becomes 2.
 */
package com.rentelin.ep.modules.spectator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** Camera sets in config/extremeplus_spectator_presets.json: a damaged file, then save, load and delete. */
class CameraPresetsTest {
    @Test
    void aDamagedFileKeepsWhatReadsAndSavingLoadingAndTeleportTargetsFollow(@TempDir Path dir) throws Exception {
        class_310 mc = class_310.method_1551();
        mc.field_1697 = dir.toFile();
        Path file = Files.createDirectories(dir.resolve("config")).resolve("extremeplus_spectator_presets.json");
        // Zepsuty's camera lacks y, z, yaw and pitch, and Zly typ's playerX is a string. Both
        // entries are dropped, and the entries on either side of them survive.
        Files.writeString(file, """
            [ {"name": "Stary", "playerX": 5.0, "cameras": [ {"origIndex": 3, "x": 1, "y": 2, "z": 3, "yaw": 0, "pitch": 0} ]},
              {"name": "Zepsuty", "cameras": [ {"origIndex": 1, "x": 1} ]},
              {"name": "Zly typ", "playerX": "tu", "cameras": []},
              {"name": "Po nim", "cameras": []} ]""");

        // The count of 2 is Stary and Po nim.
        assertEquals(2, CameraPresetManager.count(), "damaged entries are skipped, the ones around them kept");
        CameraPresetManager.load(0);
        // Loading keeps the stored origIndex, 3, as the camera's index.
        assertEquals(3, CameraManager.getCameras().get(0).index);
        // Stary has a playerX but no player y or z, so the target falls back to its first camera
        // at 1,2,3.
        assertEquals(new class_243(1, 2, 3), CameraPresetManager.getTeleportTarget(), "no whole player position: first camera");

        class_638 world = new class_638();
        // save needs a player, and its position 10.5,64,-2.5 is what the new set stores and later
        // teleports to.
        mc.field_1724 = new class_746(world, new GameProfile(UUID.randomUUID(), "Me"), new class_634(new class_2535()));
        mc.field_1724.method_5814(10.5, 64, -2.5);
        // The cameras are now the loaded one with index 3 and this one, which gets index 4.
        CameraManager.addCamera(new class_243(7, 8, 9), 45f, -10f);
        CameraPresetManager.save("Nowy");
        CameraManager.clear();
        // Index 2 is Nowy; reloading it after the clear brings back both cameras, the second with
        // index 4 and yaw 45.
        CameraPresetManager.load(2);
        assertEquals(2, CameraManager.count());
        assertEquals(4, CameraManager.getCameras().get(1).index);
        assertEquals(45f, CameraManager.getCameras().get(1).yaw);
        // A set with a whole player position teleports there; clearing the last loaded position
        // falls back to the first camera.
        assertEquals(new class_243(10.5, 64, -2.5), CameraPresetManager.getTeleportTarget());
        CameraPresetManager.clearLastLoadedPos();
        assertEquals(new class_243(1, 2, 3), CameraPresetManager.getTeleportTarget());

        var saved = JsonParser.parseString(Files.readString(file)).getAsJsonArray();
        // The damaged entries are not written back, so the file holds Stary, Po nim and Nowy.
        assertEquals(3, saved.size(), "the file is rewritten from what was read plus the new set");
        assertEquals("Po nim", saved.get(1).getAsJsonObject().get("name").getAsString());
        assertEquals(10.5, saved.get(2).getAsJsonObject().get("playerX").getAsDouble());
        // Deleting Stary shifts Po nim to index 0 and rewrites the file with two entries.
        CameraPresetManager.delete(0);
        assertEquals("Po nim", CameraPresetManager.getPresets().get(0).name);
        assertEquals(2, JsonParser.parseString(Files.readString(file)).getAsJsonArray().size());

        CameraManager.clear();
        // With no cameras and no loaded position there is no target.
        assertNull(CameraPresetManager.getTeleportTarget());
    }
}
