package com.rentelin.ep.modules.spectator;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** The spectator jobs in the stand-in game, as a MOD from the backend stand-in's players file. */
class SpectatorJobsTest {
    @TempDir static Path dir;
    static SpecGame g;

    @BeforeAll
    static void boot() throws Exception {
        g = new SpecGame(dir, "{\"players\":{\"Mod\":{\"mod\":true,\"listed\":true,\"maxRange\":64}}}", "Mod");
        g.await(SpectatorModule.INSTANCE::hasFullAccess);
        g.run("player Alice 5 64 0.5", "player Bob 10 64 0.5");
        g.messages();
    }

    @AfterEach
    void cleanUp() {
        g.run("say /vcam off", "say /kamery off", "say /kamery clear");
        g.mc.method_1507(null);
        g.messages();
    }

    @Test
    void vcamLocksCyclesPausesAndCaptions() {
        assertTrue(g.run("say /vcam").contains("[chat] Uzycie: /vcam <nick> | /vcam off"));
        String hud = g.run("say /vcam alice", "hud");
        assertTrue(hud.contains("Perspektywa") && hud.contains("Alice"), hud);
        assertTrue(g.messages().contains("SpectHand -> Alice  [X - przelacz | /vcam off - reset]"));

        assertTrue(g.run("key PERIOD", "hud").contains("Bob"));
        assertTrue(g.messages().contains("SpectHand -> Bob [2/2]"));
        g.run("key COMMA");
        assertTrue(g.messages().contains("SpectHand -> Alice [1/2]"));

        assertFalse(g.run("say /camnick", "hud").contains("Perspektywa"));
        assertTrue(g.messages().contains("SpectHand: podpis WYL."));
        assertTrue(g.run("say /camnick", "hud").contains("Perspektywa"));

        assertFalse(g.run("say /vcam", "hud").contains("Perspektywa"), "bare /vcam pauses the lock");
        assertTrue(g.run("key X", "hud").contains("Alice"), "X resumes it");
        assertFalse(g.run("say /vcam off", "hud").contains("Perspektywa"));
        assertTrue(g.messages().contains("SpectHand: kamera zresetowana."));

        g.run("say /vcam Zed");
        assertTrue(g.messages().contains("SpectHand: nie znaleziono gracza \"Zed\""));
        assertTrue(g.run("key X", "hud").contains("Alice"), "X without a lock takes the nearest player");
        g.run("say /vcam reset");
        assertNull(CamFeature.getLockedPlayer());
    }

    @Test
    void gridKeyShowsPlayerViewsAndCollapsesBeforeClosing() throws Exception {
        String screen = g.run("key J", "screen");
        assertInstanceOf(CameraGridScreen.class, g.mc.field_1755);
        assertTrue(screen.contains("SIATKA KAMER") && screen.contains("Alice") && screen.contains("Bob"), screen);
        assertTrue(screen.contains("CAM 3") && screen.contains("SYGNALU"), screen);

        g.click("cellRect", 1);
        assertTrue(g.run("screen").contains("CAM 2  \u00a78\u2014 \u00a7fBob"));
        g.run("key J");
        assertInstanceOf(CameraGridScreen.class, g.mc.field_1755, "first J collapses the cell");
        g.run("key J");
        assertNull(g.mc.field_1755);
    }

    @Test
    void camerasModePlacesRemovesSavesAndGivesItemsBack() throws Exception {
        class_1661 inv = g.me().method_31548();
        class_1799 bow = new class_1799(class_1802.field_8102);
        inv.method_5447(7, bow);
        assertTrue(g.run("say /kamery").contains("[chat] Aktywowano tryb kamer."));
        assertTrue(CameraManager.isCameraItem(inv.method_5438(7)) && CameraManager.isMonitorItem(inv.method_5438(8)));

        g.run("scroll 1", "scroll 1");
        assertEquals(7, inv.method_67532());
        // Right-click: SpectatorModule reads the mouse button from GLFW, which the console cannot press.
        g.me().method_5814(0.5, 64, 0.5);
        CameraManager.handleRightClick(g.mc);
        g.me().method_5814(3.5, 64, 0.5);
        CameraManager.handleRightClick(g.mc);
        String m = g.messages();
        assertTrue(m.contains("Postawiono CAM 2 (2/9)"), m);
        String world = g.run("world");
        assertTrue(world.contains("CAM 1") && world.contains("CAM 2"), world);

        g.me().method_5814(0.5, 64, 3.5);
        g.me().method_36456(180f); // looking along -z at CAM 1
        CameraManager.handleRightClick(g.mc);
        assertTrue(g.messages().contains("Usunieto CAM 1"));
        assertEquals(1, CameraManager.count());

        assertTrue(g.run("say /kamery zapisz Plac").contains("[chat] Zapisano 1 kamer jako \"Plac\""));
        assertTrue(Files.readString(dir.resolve("config/extremeplus_spectator_presets.json")).contains("\"Plac\""));

        // Q on a virtual item: LocalPlayerDropMixin hands the selected slot to dismissSlot.
        CameraManager.dismissSlot(g.mc, inv.method_67532());
        g.run("tick");
        assertSame(bow.method_7909(), inv.method_5438(7).method_7909());
        assertTrue(g.messages().contains("Usunieto wirtualny przedmiot ze slota 8."));

        assertTrue(g.run("say /kamery off").contains("[chat] Tryb kamer wylaczony."));
        assertTrue(inv.method_5438(8).method_7960());
        assertFalse(g.run("world").contains("CAM 2"), "markers only in camera mode");
        assertEquals(1, CameraManager.count());
        assertTrue(g.run("say /kamery clear").contains("[chat] Wszystkie kamery usuniete."));
        assertEquals(0, CameraManager.count());
    }

    @Test
    void monitorViewsFovPresetsClearTeleportAndReopen() throws Exception {
        g.me().method_5814(20.5, 70, -3.5);
        CameraManager.addCamera(new class_243(1, 65, 1), 0, 0);
        CameraManager.addCamera(new class_243(2, 65, 2), 0, 0);
        String screen = g.run("say /monitor", "screen");
        assertInstanceOf(CameraMonitorScreen.class, g.mc.field_1755);
        assertTrue(screen.contains("MONITOREK") && screen.contains("CAM 2") && screen.contains("INICJALIZACJA"), screen);

        int[] track = g.rect("fovTrackRect");
        g.clickAt(track[0], track[1] + 3);
        assertEquals(30f, MultiViewRenderer.cameraFov);
        g.clickAt(track[0] + track[2], track[1] + 3);
        assertTrue(g.run("screen").contains("\u00a7b110\u00b0"));

        g.click("cellRect", 0, 2);
        assertTrue(g.run("screen").contains("MONITOREK  \u00a78\u2502  \u00a7bCAM 1  \u00a78\u2502  \u00a77[ESC/J] powrot"));
        assertTrue(g.run("key RIGHT", "screen").contains("\u00a7bCAM 2  \u00a78\u2502"));
        g.run("key J");

        g.click("setsBtnRect");
        g.click("saveBtnRect");
        assertTrue(g.run("screen").contains("Zapisz nowy zestaw kamer"));
        g.run("type Baza", "key ENTER");
        assertTrue(g.messages().contains("Zapisano zestaw \u00a7bBaza \u00a78(2 kamer)"));
        g.run("key J");

        g.click("clearBtnRect");
        assertTrue(g.run("screen").contains("Na pewno?"));
        g.click("clearBtnRect");
        assertEquals(0, CameraManager.count());
        assertTrue(g.messages().contains("Usunieto wszystkie kamery (2)."));

        g.click("setsBtnRect");
        int[] list = g.rect("listPanelRect");
        // the last row: under the title (22) and the save button's row (24), 22 px a row
        g.clickAt(list[0] + 20, list[1] + 22 + 24 + (CameraPresetManager.count() - 1) * 22 + 11);
        assertEquals(2, CameraManager.count());
        assertTrue(g.messages().contains("Zaladowano zestaw \u00a7bBaza \u00a78(2 kamer)"));

        assertTrue(g.run("screen").contains("Teleportuj"));
        g.click("teleportBtnRect");
        assertNull(g.mc.field_1755);
        assertTrue(g.me().field_3944.sent.contains("/tp 20 70 -4"), g.me().field_3944.sent.toString());

        g.run("join localhost Mod", "tick");
        assertInstanceOf(CameraMonitorScreen.class, g.mc.field_1755, "the monitor reopens after the teleport's reconnect");
        g.run("player Alice 5 64 0.5", "player Bob 10 64 0.5");
    }

    @Test
    void monitorChatPanelShowsServerLinesAndSends() throws Exception {
        g.run("chat Witaj na serwerze", "say /monitor");
        g.click("chatBtnRect");
        String screen = g.run("screen");
        assertTrue(screen.contains("CZAT SERWERA") && screen.contains("Witaj na serwerze"), screen);
        g.click("chatInputRect");
        String out = g.run("type /spawn", "key ENTER");
        assertTrue(out.contains("[server] /spawn"), out);
        g.click("chatInputRect");
        assertTrue(g.run("type hej", "key ENTER").contains("[server] hej"));
    }

    @Test
    void oMenuButtonOpensTheHelpScreen() {
        g.run("key O");
        Object panel = g.mc.field_1755;
        String screen = g.run("click Kamery", "screen");
        assertInstanceOf(CameraHelpScreen.class, g.mc.field_1755);
        assertTrue(screen.contains("/kamery zapisz [nazwa]") && screen.contains("Zamknij"), screen);
        g.run("click Zamknij");
        assertSame(panel, g.mc.field_1755);
    }
}
