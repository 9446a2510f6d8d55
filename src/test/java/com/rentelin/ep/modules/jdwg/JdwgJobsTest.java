/*
 * Drives the JDWG module as an admin through TestWorld and checks what reaches the server and the
 * module's state. It covers the world-edit commands that build and regenerate the room, which wall
 * gets the window, the room and viewer saved in config/extremeplus_jdwg.json, the pearl's
 * give-and-return rules, a pearl hitting another player, and the capture's render target. The
 * world is booted once and shared by all tests (PER_CLASS with a static w). clean() resets the
 * room and puts the local player back at 0.5,64,0.5 with yaw and pitch 0 before each test.
 * Commands sent to the server are read back from console lines that start with "[server] ".
 */
package com.rentelin.ep.modules.jdwg;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_742;
import net.minecraft.class_757;
import net.minecraft.class_9779;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;

/** The JDWG jobs typed into the stand-in game as an admin: the room, the pearl, its flight and the POV capture. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class JdwgJobsTest {
    /**
     * Shared by the whole class; the config file the persistence checks read lies under it.
     */
    @TempDir static Path dir;
    static TestWorld w;
    final class_310 mc = class_310.method_1551();
    /**
     * Bob's UUID as TestWorld derives it from the nick; viewerUuid must equal its string form
     * after a pearl hit or setViewer.
     */
    final UUID bob = TestWorld.uuid("Bob");

    @BeforeAll
    void boot() throws Exception {
        // The players JSON makes Admin an admin, which the await two lines down waits for through
        // JdwgModule.canUse.
        w = new TestWorld(dir, "{\"players\":{\"Admin\":{\"admin\":true}}}");
        // Joins, opens the O menu and clicks Akceptuje; the await below then blocks until the
        // module reports it may be used.
        w.run("join mc.example Admin", "key O", "click Akceptuje");
        w.await("admin permissions", JdwgModule.INSTANCE::canUse);
        // Bob stands at z 25.5, straight along +z from the room centre, so a throw from z 20.5 at
        // yaw 0 can reach his head.
        w.run("player Bob 0.5 64 25.5");
    }

    @BeforeEach
    void clean() {
        // tick 20 gives the reset's commands time to go out before the player is put back at the
        // room centre facing yaw 0, the state the expected coordinates and the SOUTH window
        // assume.
        w.run("say /jdwg reset", "tick 20");
        mc.field_1724.method_5814(0.5, 64, 0.5);
        mc.field_1724.method_36456(0);
        mc.field_1724.method_36457(0);
    }

    /**
     * Keeps only the lines the client sent to the server, in order, with the 9-character "[server]
     * " prefix cut off.
     */
    private List<String> server(String console) {
        return console.lines().filter(l -> l.startsWith("[server] ")).map(l -> l.substring(9)).toList();
    }

    private int pearls() {
        class_1661 inv = mc.field_1724.method_31548();
        int n = 0;
        // Counts slots whose item name text equals Magiczna Perła, so the result is a number of
        // slots, not of items.
        for (int i = 0; i < inv.method_5439(); i++) if (inv.method_5438(i).method_7964().getString().equals("Magiczna Perła")) n++;
        return n;
    }

    @Test
    void buildSendsTheRoomOneCommandEveryFourTicksAndResetRegensIt() throws Exception {
        // Only //pos1 goes out with the command itself; the checks below show the next one
        // arriving on the fourth tick, not earlier.
        String first = w.run("say /jdwg build");
        assertTrue(first.contains("[chat] [Extreme Plus] JDWG: Buduję pokój głowy (ściana okna: SOUTH). Po chwili teleport do środka."), first);
        // The corners -5,63,-5 and 6,71,6 enclose the hollow interior -4..5 in x and z, with a
        // floor at y 63 and a ceiling at y 71.
        assertEquals(List.of("//pos1 -5,63,-5"), server(first));
        // Three ticks release nothing, and one more tick releases //pos2.
        assertEquals(List.of(), server(w.run("tick 3")));
        assertEquals(List.of("//pos2 6,71,6"), server(w.run("tick")));
        // Within 40 ticks the shell is filled, the interior is emptied to air, glass is set at z 6
        // for x -4..5 and y 64..69 (the south wall), and the player is teleported to 0,64,0.
        assertEquals(List.of("//set white_terracotta", "//pos1 -4,64,-4", "//pos2 5,70,5", "//set air",
                "//pos1 -4,64,6", "//pos2 5,69,6", "//set glass", "/tp 0 64 0"), server(w.run("tick 40")));
        // The sleep gives the config write time to reach the file before it is read.
        Thread.sleep(300);
        assertTrue(Files.readString(dir.resolve("config/extremeplus_jdwg.json")).contains("\"face\": \"SOUTH\""));

        String reset = w.run("say /jdwg reset", "tick 20");
        assertTrue(reset.contains("[chat] [Extreme Plus] JDWG: Reset: regeneruję obszar pokoju i czyszczę lokację/widza."), reset);
        // Reset selects the same outer box the build filled and regenerates it, then clears
        // hasRoom.
        assertEquals(List.of("//pos1 -5,63,-5", "//pos2 6,71,6", "//regen"), server(reset));
        assertFalse(JdwgConfig.hasRoom);
        // Once the room is cleared, a second reset only reports that no room is saved.
        assertTrue(w.run("say /jdwg reset").contains("[chat] [Extreme Plus] JDWG: Brak zapisanego pokoju."));
    }

    @Test
    void theWindowIsOnTheWallIFace() {
        // yaw -> face, window anchor (x or z) and screen yaw; the room spans x and z -4..5 around block 0,64,0
        Object[][] cases = {{90f, "WEST", -5 + 0.1, 1.0, 90f}, {180f, "NORTH", 1.0, -5 + 0.1, 180f}, {270f, "EAST", 6 + 0.9, 1.0, 270f},
                {0f, "SOUTH", 1.0, 6 + 0.9, 0f}};
        // Each yaw picks the wall in front of the player: 90 west, 180 north, 270 east, 0 south.
        // The anchor lies 0.1 into wall block -5 on the west and north sides, or 0.9 into wall
        // block 6 (6.9) on the east and south sides, with the other axis at 1.0.
        for (Object[] c : cases) {
            mc.field_1724.method_36456((float) c[0]);
            assertTrue(w.run("say /jdwg build").contains("(ściana okna: " + c[1] + ")"));
            assertEquals((double) c[2], JdwgConfig.winBx, 1e-9);
            assertEquals((double) c[3], JdwgConfig.winBz, 1e-9);
            assertEquals((float) c[4], JdwgConfig.winYaw);
            assertEquals(64.0, JdwgConfig.winBy);
            // tick 60 lets the reset's regeneration commands go out before the next case builds
            // again.
            w.run("say /jdwg reset", "tick 60");
        }
    }

    @Test
    void theStateSurvivesARestartInItsConfigFile() throws Exception {
        // The values are arbitrary. The reload is checked against iMaxZ, the second array's last
        // element 12, and centerZ 3.5.
        JdwgConfig.setRoom(new int[] {1, 2, 3, 4, 5, 6}, new int[] {7, 8, 9, 10, 11, 12}, 1.5, 2, 3.5, "EAST", 4, 5, 6, 270f);
        JdwgConfig.setViewer(bob.toString(), "Bob");
        Thread.sleep(300);
        // a fresh start: the fields as they were before loading
        JdwgConfig.hasRoom = false;
        JdwgConfig.iMaxZ = 0;
        JdwgConfig.viewerUuid = "";
        // load() must bring hasRoom, iMaxZ and viewerUuid back from the file that setRoom and
        // setViewer wrote, not keep the values just cleared.
        JdwgConfig.load();
        assertTrue(JdwgConfig.hasRoom);
        assertEquals(12, JdwgConfig.iMaxZ);
        assertEquals(3.5, JdwgConfig.centerZ);
        assertEquals(bob.toString(), JdwgConfig.viewerUuid);
    }

    @Test
    void thePearlIsGivenOnceAndComesBackUntilLostInAScreen() {
        // Two pearl commands in a row still leave exactly one pearl in the inventory.
        assertTrue(w.run("say /jdwg pearl", "say /jdwg pearl").contains("[chat] [Extreme Plus] JDWG: Magiczna Perła w EQ: rzuć w głowę gracza, w pokoju użyj, by wyjść."));
        assertEquals(1, pearls());
        // Emptying slot 0 with no screen open does not lose the pearl: one tick later it is back.
        mc.field_1724.method_31548().method_5447(0, class_1799.field_8037);
        w.run("tick");
        assertEquals(1, pearls());
        // The same emptying while a class_408 screen is open loses the pearl. After the screen
        // closes it does not come back, and pearlActive goes off.
        mc.method_1507(new class_408(""));
        mc.field_1724.method_31548().method_5447(0, class_1799.field_8037);
        w.run("tick");
        mc.method_1507(null);
        w.run("tick");
        assertEquals(0, pearls());
        assertFalse(JdwgConfig.pearlActive);
    }

    @Test
    void aPearlInTheHeadTakesMeToTheRoomAndUsingItThereTakesMeBehindTheViewer() {
        w.run("say /jdwg build", "tick 60", "say /jdwg pearl");
        // From z 20.5 at yaw 0 the player faces Bob, five blocks further along +z.
        mc.field_1724.method_5814(0.5, 64, 20.5);
        // aimed low: the body is no head, the pearl flies on
        mc.field_1724.method_36457(12);
        // At pitch 12 the throw passes below Bob's head, so no command goes to the server.
        assertEquals(List.of(), server(w.run("use", "tick 10")));
        mc.field_1724.method_36457(0);
        String hit = w.run("use", "tick 10");
        // A head hit teleports into the room, sets the admin's scale to 1, highlights Bob and
        // makes him the viewer.
        assertEquals(List.of("/tp 0 64 0", "/attribute Admin minecraft:scale base set 1"), server(hit));
        assertTrue(hit.contains("[chat] [Extreme Plus] Glossy: podswietlono Bob"), hit);
        assertEquals(bob.toString(), JdwgConfig.viewerUuid);

        // Used inside the room, the pearl teleports to 0,64,24, near Bob at z 25.5, sets the scale
        // to 0.05 and turns his highlight off.
        mc.field_1724.method_5814(0.5, 64, 0.5);
        String exit = w.run("use");
        assertEquals(List.of("/tp 0 64 24", "/attribute Admin minecraft:scale base set 0.05"), server(exit));
        assertTrue(exit.contains("[chat] [Extreme Plus] Glossy: wylaczono podswietlenie Bob"), exit);
    }

    @Test
    void theCaptureSetsTheViewerOnlyDuringItsOwnPass() {
        class_742[] seen = new class_742[1];
        // This renderer's method_3188 only records JdwgCapture.getTarget(), so the test sees which
        // target was set while the capture drew.
        class_757 renderer = new class_757(mc) {
            @Override
            public void method_3188(class_9779 delta) {
                seen[0] = JdwgCapture.getTarget();
            }
        };
        w.run("say /jdwg build", "tick 60");
        // With no viewer saved, the pass sees no target and no texture id is published.
        JdwgCapture.capture(mc, renderer, d -> 1f);
        assertNull(seen[0], "no viewer yet");
        assertNull(JdwgCapture.textureId());

        JdwgConfig.setViewer(bob.toString(), "Bob");
        JdwgCapture.capture(mc, renderer, d -> 1f);
        // During the pass the target is Bob; once capture returns the target is null again, while
        // the texture id stays set.
        assertEquals(bob, seen[0].method_5667());
        assertNull(JdwgCapture.getTarget());
        assertEquals("extremeplus:jdwg/pov", JdwgCapture.textureId().toString());
        assertFalse(w.run("world").contains("! "));

        // With the player moved out of the room, the capture clears the texture id again.
        mc.field_1724.method_5814(0.5, 64, 20.5);
        JdwgCapture.capture(mc, renderer, d -> 1f);
        assertNull(JdwgCapture.textureId(), "outside the room");
    }
}
