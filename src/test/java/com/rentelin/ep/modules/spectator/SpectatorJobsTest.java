/*
 * Exercises the spectator module end to end as a MOD player. It covers /vcam locking and cycling,
 * the J camera grid, camera mode (placing, removing and saving cameras), the monitor screen (FOV,
 * sets, clearing, teleport and chat), and the help screen from the O menu. One TestWorld, with
 * Alice at x 5 and Bob at x 10, serves every test. cleanUp turns vcam and camera mode off, clears
 * the cameras, closes any screen and drains the messages, so each test starts without a lock,
 * cameras or screen. Screens are clicked through their own rectangle methods, found by reflection,
 * and each click first draws a frame with the cursor at the click point.
 */
package com.rentelin.ep.modules.spectator;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_746;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;

/** The spectator jobs in the stand-in game, as a MOD from the backend stand-in's players file. */
class SpectatorJobsTest {
    @TempDir static Path dir;
    static TestWorld g;

    @BeforeAll
    static void boot() throws Exception {
        // The mod flag is the role that hasFullAccess waits for after the join.
        g = new TestWorld(dir, "{\"players\":{\"Mod\":{\"mod\":true,\"listed\":true,\"maxRange\":64}}}");
        g.run("join localhost Mod", "key O", "click Akceptuje", "esc");
        g.await("full access", SpectatorModule.INSTANCE::hasFullAccess);
        g.run("player Alice 5 64 0.5", "player Bob 10 64 0.5");
        // Drains the messages from joining so the first test reads only its own.
        messages();
    }

    @AfterEach
    void cleanUp() {
        // Each test's leftovers are undone the same way; the messages are drained last so the next
        // test starts with none.
        g.run("say /vcam off", "say /kamery off", "say /kamery clear");
        g.mc.method_1507(null);
        messages();
    }

    @Test
    void vcamLocksCyclesPausesAndCaptions() {
        assertTrue(g.run("say /vcam").contains("[chat] Uzycie: /vcam <nick> | /vcam off"));
        // The nick lookup ignores case: alice locks onto Alice.
        String hud = g.run("say /vcam alice", "hud");
        assertTrue(hud.contains("Perspektywa") && hud.contains("Alice"), hud);
        assertTrue(messages().contains("SpectHand -> Alice  [X - przelacz | /vcam off - reset]"));

        // PERIOD steps the lock to the next player and COMMA steps back; the message shows the
        // position out of two.
        assertTrue(g.run("key PERIOD", "hud").contains("Bob"));
        assertTrue(messages().contains("SpectHand -> Bob [2/2]"));
        g.run("key COMMA");
        assertTrue(messages().contains("SpectHand -> Alice [1/2]"));

        // /camnick toggles the caption, off the first time and on the second.
        assertFalse(g.run("say /camnick", "hud").contains("Perspektywa"));
        assertTrue(messages().contains("SpectHand: podpis WYL."));
        assertTrue(g.run("say /camnick", "hud").contains("Perspektywa"));

        assertFalse(g.run("say /vcam", "hud").contains("Perspektywa"), "bare /vcam pauses the lock");
        assertTrue(g.run("key X", "hud").contains("Alice"), "X resumes it");
        assertFalse(g.run("say /vcam off", "hud").contains("Perspektywa"));
        assertTrue(messages().contains("SpectHand: kamera zresetowana."));

        // An unknown nick leaves no lock, so the X that follows takes the nearest player, Alice.
        g.run("say /vcam Zed");
        assertTrue(messages().contains("SpectHand: nie znaleziono gracza \"Zed\""));
        assertTrue(g.run("key X", "hud").contains("Alice"), "X without a lock takes the nearest player");
        // reset drops the lock entirely, as off does.
        g.run("say /vcam reset");
        assertNull(CamFeature.getLockedPlayer());
    }

    @Test
    void gridKeyShowsPlayerViewsAndCollapsesBeforeClosing() throws Exception {
        // Besides Alice and Bob, the grid shows a CAM 3 cell marked SYGNALU.
        String screen = g.run("key J", "screen");
        assertInstanceOf(CameraGridScreen.class, g.mc.field_1755);
        assertTrue(screen.contains("SIATKA KAMER") && screen.contains("Alice") && screen.contains("Bob"), screen);
        assertTrue(screen.contains("CAM 3") && screen.contains("SYGNALU"), screen);

        // Cell 1 enlarges Bob's view. The first J only shrinks it back to the grid, and a second J
        // closes the screen.
        click("cellRect", 1);
        assertTrue(g.run("screen").contains("CAM 2  \u00a78\u2014 \u00a7fBob"));
        g.run("key J");
        assertInstanceOf(CameraGridScreen.class, g.mc.field_1755, "first J collapses the cell");
        g.run("key J");
        assertNull(g.mc.field_1755);
    }

    @Test
    void camerasModePlacesRemovesSavesAndGivesItemsBack() throws Exception {
        class_1661 inv = me().method_31548();
        // A bow placed in slot 7 shows whether camera mode hands the slot back afterwards.
        class_1799 bow = new class_1799(class_1802.field_8102);
        inv.method_5447(7, bow);
        assertTrue(g.run("say /kamery").contains("[chat] Aktywowano tryb kamer."));
        // Camera mode puts the camera item into slot 7, in place of the bow, and the monitor item
        // into slot 8.
        assertTrue(CameraManager.isCameraItem(inv.method_5438(7)) && CameraManager.isMonitorItem(inv.method_5438(8)));

        // Two scroll steps end with slot 7, the camera item, selected, which the right-clicks
        // below use.
        g.run("scroll 1", "scroll 1");
        assertEquals(7, inv.method_67532());
        // Right-click: SpectatorModule reads the mouse button from GLFW, which the console cannot press.
        me().method_5814(0.5, 64, 0.5);
        // Two placements three blocks apart make CAM 1 and CAM 2, counted out of 9.
        CameraManager.handleRightClick(g.mc);
        me().method_5814(3.5, 64, 0.5);
        CameraManager.handleRightClick(g.mc);
        String m = messages();
        assertTrue(m.contains("Postawiono CAM 2 (2/9)"), m);
        String world = g.run("world");
        assertTrue(world.contains("CAM 1") && world.contains("CAM 2"), world);

        // From 0.5,64,3.5, facing -z towards CAM 1, the right-click removes that camera instead of
        // placing a new one.
        me().method_5814(0.5, 64, 3.5);
        me().method_36456(180f); // looking along -z at CAM 1
        CameraManager.handleRightClick(g.mc);
        assertTrue(messages().contains("Usunieto CAM 1"));
        assertEquals(1, CameraManager.count());

        // Saving stores the one remaining camera under Plac in the presets file.
        assertTrue(g.run("say /kamery zapisz Plac").contains("[chat] Zapisano 1 kamer jako \"Plac\""));
        assertTrue(Files.readString(dir.resolve("config/extremeplus_spectator_presets.json")).contains("\"Plac\""));

        // Q on a virtual item: LocalPlayerDropMixin hands the selected slot to dismissSlot.
        CameraManager.dismissSlot(g.mc, inv.method_67532());
        g.run("tick");
        assertSame(bow.method_7909(), inv.method_5438(7).method_7909());
        assertTrue(messages().contains("Usunieto wirtualny przedmiot ze slota 8."));

        // Turning camera mode off empties slot 8 and hides the markers, but the placed camera
        // stays until clear.
        assertTrue(g.run("say /kamery off").contains("[chat] Tryb kamer wylaczony."));
        assertTrue(inv.method_5438(8).method_7960());
        assertFalse(g.run("world").contains("CAM 2"), "markers only in camera mode");
        assertEquals(1, CameraManager.count());
        assertTrue(g.run("say /kamery clear").contains("[chat] Wszystkie kamery usuniete."));
        assertEquals(0, CameraManager.count());
    }

    @Test
    void monitorViewsFovPresetsClearTeleportAndReopen() throws Exception {
        // The player stands away from the cameras; this position is saved with the set, and -3.5
        // later floors to -4 in the teleport.
        me().method_5814(20.5, 70, -3.5);
        CameraManager.addCamera(new class_243(1, 65, 1), 0, 0);
        CameraManager.addCamera(new class_243(2, 65, 2), 0, 0);
        String screen = g.run("say /monitor", "screen");
        assertInstanceOf(CameraMonitorScreen.class, g.mc.field_1755);
        assertTrue(screen.contains("MONITOREK") && screen.contains("CAM 2") && screen.contains("INICJALIZACJA"), screen);

        // fovTrackRect gives {x, y, w, h}. A click at its left end, 3 px down, sets the FOV to 30,
        // and a click at its right end sets it to 110.
        int[] track = rect("fovTrackRect");
        clickAt(track[0], track[1] + 3);
        assertEquals(30f, MultiViewRenderer.cameraFov);
        clickAt(track[0] + track[2], track[1] + 3);
        assertTrue(g.run("screen").contains("\u00a7b110\u00b0"));

        // cellRect with the arguments 0 and 2 gives the first cell, and clicking it enlarges CAM
        // 1.
        click("cellRect", 0, 2);
        assertTrue(g.run("screen").contains("MONITOREK  \u00a78\u2502  \u00a7bCAM 1  \u00a78\u2502  \u00a77[ESC/J] powrot"));
        // RIGHT moves the enlarged view on to CAM 2, and J returns to the grid.
        assertTrue(g.run("key RIGHT", "screen").contains("\u00a7bCAM 2  \u00a78\u2502"));
        g.run("key J");

        // The sets panel's save button asks for a name; Baza plus ENTER saves both cameras, and J
        // then leaves the panel.
        click("setsBtnRect");
        click("saveBtnRect");
        assertTrue(g.run("screen").contains("Zapisz nowy zestaw kamer"));
        g.run("type Baza", "key ENTER");
        assertTrue(messages().contains("Zapisano zestaw \u00a7bBaza \u00a78(2 kamer)"));
        g.run("key J");

        // Clear asks Na pewno? first and only removes the cameras on the second click.
        click("clearBtnRect");
        assertTrue(g.run("screen").contains("Na pewno?"));
        click("clearBtnRect");
        assertEquals(0, CameraManager.count());
        assertTrue(messages().contains("Usunieto wszystkie kamery (2)."));

        click("setsBtnRect");
        int[] list = rect("listPanelRect");
        // the last row: under the title (22) and the save button's row (24), 22 px a row
        clickAt(list[0] + 20, list[1] + 22 + 24 + (CameraPresetManager.count() - 1) * 22 + 11);
        assertEquals(2, CameraManager.count());
        assertTrue(messages().contains("Zaladowano zestaw \u00a7bBaza \u00a78(2 kamer)"));

        assertTrue(g.run("screen").contains("Teleportuj"));
        // Teleport closes the screen and sends /tp to the saved player position 20.5,70,-3.5,
        // floored to 20 70 -4.
        click("teleportBtnRect");
        assertNull(g.mc.field_1755);
        assertTrue(me().field_3944.sent.contains("/tp 20 70 -4"), me().field_3944.sent.toString());

        // A fresh join plus a tick plays the reconnect after the teleport; afterwards Alice and
        // Bob are placed again.
        g.run("join localhost Mod", "tick");
        assertInstanceOf(CameraMonitorScreen.class, g.mc.field_1755, "the monitor reopens after the teleport's reconnect");
        g.run("player Alice 5 64 0.5", "player Bob 10 64 0.5");
        // Clearing drops the loaded set's position, so the target becomes the only camera.
        g.run("say /kamery clear");
        CameraManager.addCamera(new class_243(7, 65, 7), 0, 0);
        assertEquals(new class_243(7, 65, 7), CameraPresetManager.getTeleportTarget(), "/kamery clear drops the loaded set's place");
    }

    @Test
    void monitorChatPanelShowsServerLinesAndSends() throws Exception {
        CameraManager.addCamera(new class_243(1, 65, 1), 0, 0);
        CameraManager.addCamera(new class_243(2, 65, 2), 0, 0);
        // A server chat line received before the monitor opened must show in the chat panel.
        g.run("chat Witaj na serwerze", "say /monitor");
        click("chatBtnRect");
        String screen = g.run("screen");
        assertTrue(screen.contains("CZAT SERWERA") && screen.contains("Witaj na serwerze"), screen);
        click("chatInputRect");
        // Both a command and plain text from the chat field are sent to the server.
        String out = g.run("type /spawn", "key ENTER");
        assertTrue(out.contains("[server] /spawn"), out);
        click("chatInputRect");
        assertTrue(g.run("type hej", "key ENTER").contains("[server] hej"));

        click("chatInputRect");
        // Puts two lines on the clipboard and presses, then releases, key 86 with modifier 2, as
        // the Ctrl+V. ENTER must then send the two lines joined without the line break.
        g.mc.field_1774.method_1455("Linia 1\nLinia 2");
        g.mc.field_1774.method_1466(0L, 86, 0, 1, 2); // Ctrl+V
        g.mc.field_1774.method_1466(0L, 86, 0, 0, 2);
        assertTrue(g.run("key ENTER").contains("[server] Linia 1Linia 2"), "a pasted line break is not sent");

        // With the chat field focused and then a cell enlarged, RIGHT must move the view and not
        // the hidden field.
        click("chatInputRect");
        click("cellRect", 0, 2);
        assertTrue(g.run("key RIGHT", "screen").contains("\u00a7bCAM 2  \u00a78\u2502"), "arrows move the enlarged view, not the hidden chat field");
    }

    @Test
    void oMenuButtonOpensTheHelpScreen() {
        g.run("key O");
        // The O menu screen, kept so the test can check that Zamknij returns to it.
        Object panel = g.mc.field_1755;
        String screen = g.run("click Kamery", "screen");
        assertInstanceOf(CameraHelpScreen.class, g.mc.field_1755);
        assertTrue(screen.contains("/kamery zapisz [nazwa]") && screen.contains("Zamknij"), screen);
        class_332 frame = new class_332();
        // Drawing a frame records its texts; Zamknij must be drawn last, on top of the panel.
        g.mc.field_1755.method_25394(frame, 0, 0, 1f);
        assertEquals("Zamknij", frame.drawnTexts.get(frame.drawnTexts.size() - 1), "the close button is drawn over the panel");
        g.run("click Zamknij");
        assertSame(panel, g.mc.field_1755);
    }

    static class_746 me() {
        return g.mc.field_1724;
    }

    /** Action-bar and chat lines the player got, newest last; clears them. */
    static String messages() {
        StringBuilder sb = new StringBuilder();
        // Reads and empties me().messages in one call, so each caller sees only what arrived since
        // the previous call.
        for (class_2561 t : me().messages) sb.append(t.getString()).append('\n');
        me().messages.clear();
        return sb.toString();
    }

    /** Clicks through the mouse handler in the middle of a rectangle the screen computes itself ({x, y, w, h}). */
    static void click(String rectMethod, Object... args) throws Exception {
        int[] r = rect(rectMethod, args);
        // The centre of {x, y, w, h}, halved as doubles, so an odd width of 15 puts the click at
        // x+7.5.
        clickAt(r[0] + r[2] / 2.0, r[1] + r[3] / 2.0);
    }

    static int[] rect(String rectMethod, Object... args) throws Exception {
        class_437 s = g.mc.field_1755;
        // Only the current screen's own declared methods are searched, not its superclasses. The
        // first one matching both the name and the argument count is invoked.
        for (Method m : s.getClass().getDeclaredMethods()) {
            if (!m.getName().equals(rectMethod) || m.getParameterCount() != args.length) continue;
            m.setAccessible(true);
            return (int[]) m.invoke(s, args);
        }
        // Reached when the open screen declares no method with that name and argument count.
        throw new NoSuchMethodException(rectMethod);
    }

    /** A frame is drawn with the cursor there first, as in the game, so the screen knows what is hovered. */
    static void clickAt(double x, double y) {
        class_437 s = g.mc.field_1755;
        // The frame is built from the screen's field_22789 and field_22790 and drawn with the
        // cursor at the click point; the click then goes to g.clickAt with button 0.
        s.method_25394(new class_332(s.field_22789, s.field_22790), (int) x, (int) y, 1f);
        g.clickAt(x, y, 0);
    }
}
