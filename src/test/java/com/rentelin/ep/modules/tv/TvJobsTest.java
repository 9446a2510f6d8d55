/*
 * Plays the TV feature end to end in TestWorld: the local player places and sets up a TV by text
 * commands, while a second client's view is read and written through TestWorld's poll and sync. A
 * local HTTP server on a free loopback port serves the clip only at /tv.mp4, so the same address
 * without the extension gets a 404. The five tests run in @Order and share state: the TV placed in
 * the first is edited in the second and third and removed in the fourth, and the fifth uses only
 * the other client's TVs. Checks read the world dump, screens, chat output, config files, the
 * speaker recording and the poll.
 */
package com.rentelin.ep.modules.tv;

import com.google.gson.JsonObject;
import com.rentelin.nametagmod.Permissions;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;

/**
 * TVs placed, set, played, paused and turned down in the stand-in game; Bob's game is his HTTP sync and poll. The
 * clip (test data: 32x18 red H.264 frames and an AAC tone, half a second) is served at /tv.mp4; /tv answers 404.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TvJobsTest {
    @TempDir static Path dir;
    /**
     * Static and set in boot, so every ordered test shares the one world and clip address.
     */
    static TestWorld g;
    static String url;
    final class_310 mc = class_310.method_1551();

    @BeforeAll
    void boot() throws Exception {
        g = new TestWorld(dir, "{\"players\":{\"Tester\":{\"listed\":true},\"Bob\":{\"listed\":true}}}");
        g.run("join mc.example Tester", "key O", "click Akceptuje");
        g.await("permissions", Permissions::isActive);
        g.run();
        // Port 0 lets the system pick a free port; the real one is read back when building url.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] clip = TvJobsTest.class.getResourceAsStream("/tv.mp4").readAllBytes();
        // Only this path has a handler, so a request for /tv is answered 404 by the server.
        http.createContext("/tv.mp4", ex -> { ex.sendResponseHeaders(200, clip.length); ex.getResponseBody().write(clip); ex.close(); });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/tv.mp4";
    }

    private String world() {
        // Ticks once first so the dump reflects the latest state.
        g.run("tick");
        return g.run("world");
    }

    private String tvSectionFor(String nick) throws Exception {
        JsonObject s = g.poll("Bob").getAsJsonObject("tv");
        // An empty string when the poll has no tv section or no entry for the nick, so contains
        // and equals checks simply fail and the await retries.
        return s != null && s.has(TestWorld.uuid(nick).toString()) ? s.get(TestWorld.uuid(nick).toString()).toString() : "";
    }

    /** Minecraft lets go of every key when a screen opens; the stand-in leaves the use key down, so let go here. */
    @Test @Order(1)
    void placeSetUrlPlayAndPauseReachBobsPoll() throws Exception {
        // Opens the placement editor, which shows a ghost TV 3 blocks ahead.
        TvModule.INSTANCE.oMenuButton().onClick.run();
        assertTrue(world().contains("§b4 bl (16:9) — G: postaw"), "the editor's ghost 3 blocks ahead");
        // The first G places a 4-block TV; the second, at the same spot, is refused.
        String out = g.run("key G", "key G");
        assertTrue(out.contains("[chat] [TV] Postawiono TV (4 bl). PPM na ekranie: ustaw URL."), out);
        assertTrue(out.contains("[chat] [TV] W tym miejscu stoi już Twój TV."), out);
        assertTrue(world().contains("§eTV — PPM: ustaw URL"));

        // The address without .mp4 points at /tv, so the label shows the 404 reported by the
        // decoder.
        out = g.run("key MOUSE2", "click URL", "type " + url.replace(".mp4", ""), "click Odtwarzaj", "screen");
        assertTrue(out.contains("[screen] Telewizor") && out.contains("Twój TV · 4 bl (16:9)") && out.contains("[1] ❚❚ Pauza"), out);
        g.run("esc");
        g.await("ffmpeg's answer in the label", () -> world().contains("§c⚠ Server returned 404 Not Found"));

        // Appending .mp4 makes the address the clip's, and its frames replace every label.
        g.run("key MOUSE2", "click URL", "type .mp4", "esc");
        g.await("the clip's frames shown: no label", () -> { String w = world(); return !w.contains("TV —") && !w.contains("§7") && !w.contains("§c"); });
        g.await("the clip's tone in the speakers", () -> TestWorld.loudSamples(dir.resolve("speakers.wav")) > 4800);
        try (TvDecoder d = TvDecoder.open(url)) {
            int[] f = d.nextFrame();
            assertEquals(List.of(32, 18, 32 * 18), List.of(d.width(), d.height(), f.length));
            // Checks the first pixel as ARGB: full alpha, red above 0xF0, and the top bits of
            // green and blue (mask 0xF0F0) zero.
            assertTrue(f[0] >>> 24 == 0xFF && (f[0] >> 16 & 0xFF) > 0xF0 && (f[0] & 0xF0F0) == 0, "red as ARGB: " + Integer.toHexString(f[0]));
        }
        g.await("Bob's poll has the playing TV", () -> { try { return tvSectionFor("Tester").contains("\"url\":\"" + url + "\",\"playing\":true"); }
                catch (Exception e) { return false; } });

        // Pause, then one size step takes the TV from 4 to 5 blocks, and the editor keeps 5 for
        // the next TV.
        g.run("key MOUSE2", "click Pauza", "click Rozmiar +", "esc");
        assertTrue(world().contains("§7❚❚ " + url.substring(7)));
        assertEquals(5, TvEditor.size(), "the editor takes the last size set");
        g.await("Bob's poll has the paused TV", () -> { try { return tvSectionFor("Tester").contains("\"size\":5,\"url\":\"" + url + "\",\"playing\":false"); }
                catch (Exception e) { return false; } });
    }

    @Test @Order(2)
    void localVolumeIsKeptPerTvInTheConfigFolder() throws Exception {
        // The volume screen starts at 100% for this TV.
        assertTrue(g.run("key MOUSE2", "click Głośność", "screen").contains("[0] Głośność: 100%"));
        String out = g.run("click Głośność: 100%", "key LEFT", "key LEFT", "key LEFT", "screen");
        // Three LEFT presses take 100% to 97%, one percent each.
        assertTrue(out.contains("[0] Głośność: 97%"), out);
        assertEquals(0.97f, TvLocalVolume.get(0.5, 64, 3.5), 0.01f);
        // Volume is keyed by position in tenths of a block: 0.5 64 3.5 gives 5_640_35, and 0.54
        // 63.96 3.5 rounds to the same key.
        assertEquals(0.97f, TvLocalVolume.get(0.54, 63.96, 3.5), 0.01f, "the same tenth of a block");
        // 3.7 gives 37 in the key, a different TV, which stays at the default 100%.
        assertEquals(1.0f, TvLocalVolume.get(0.5, 64, 3.7), "another TV keeps 100%");
        assertTrue(Files.readString(dir.resolve("config/extremeplus_tv_volume.json")).contains("\"5_640_35\":0.97"));
        g.run("click Reset 100%", "esc");
        // Reset writes 100% back for this TV.
        assertEquals(1.0f, TvLocalVolume.get(0.5, 64, 3.5));
    }

    @Test @Order(3)
    void othersTvsAreDrawnUnderMineAtTheSamePlaceAndCanBeHiddenLocally() throws Exception {
        // The other client's first TV stands behind the local player at z -3.5 facing yaw 180; its
        // second takes the local TV's own spot at z 3.5.
        g.sync("Bob", "tv", "{\"tvs\":[{\"x\":0.5,\"y\":64,\"z\":-3.5,\"yaw\":180,\"size\":4,\"url\":\"\",\"playing\":false,\"volume\":1},"
                + "{\"x\":0.5,\"y\":64,\"z\":3.5,\"yaw\":0,\"size\":8,\"url\":\"https://bob.example/b.mp4\",\"playing\":true,\"volume\":1}]}");
        g.await("Bob's TVs in the render list", () -> TvRuntime.getRenderList().size() == 2);
        String w = world();
        assertTrue(w.contains("§eTV — PPM: ustaw URL") && w.contains("§7❚❚ " + url.substring(7)), w);
        // Where two TVs share a spot, only the local one is drawn and the other's URL is never
        // loaded.
        assertFalse(w.contains("bob.example") || w.contains("Ładowanie"), "my TV wins at the shared place: " + w);

        // Turning to yaw 180 aims the right click at the other client's TV, whose screen offers no
        // play or remove.
        mc.field_1724.method_36456(180f);
        String out = g.run("key MOUSE2", "screen");
        assertTrue(out.contains("TV innego gracza · 4 bl (16:9)") && out.contains("[1] ▶ Odtwarzaj (inactive)")
                && out.contains("[6] Usuń TV (inactive)"), out);
        out = g.run("click Ukryj u mnie");
        // Hiding is local and lasts until the next server change.
        assertTrue(out.contains("[chat] [TV] TV ukryty u Ciebie do zmiany serwera."));
        w = world();
        assertFalse(w.contains("PPM: ustaw URL"), w);
        g.run("key MOUSE2");
        // Once hidden, that TV opens no screen on right click.
        assertNull(mc.field_1755, "a hidden TV takes no right click");

        // Joining again brings the hidden TV back beside the local one.
        g.run("join mc.example Tester");
        g.await("hidden TVs come back on another join",
                () -> { String v = world(); return v.contains("§7❚❚ " + url.substring(7)) && v.contains("PPM: ustaw URL"); });
    }

    @Test @Order(4)
    void removingMyTvReachesBobsPoll() throws Exception {
        String out = g.run("key MOUSE2", "click Usuń TV");
        assertTrue(out.contains("[chat] [TV] Usunięto TV."));
        // The local TV list is empty as soon as the remove button is clicked.
        assertTrue(TvState.snapshot().isEmpty());
        g.await("Bob's poll without my TV",
                () -> { try { return tvSectionFor("Tester").equals("{\"tvs\":[]}"); } catch (Exception e) { return false; } });
    }

    @Test @Order(5)
    void aPausedTvNearbyIsSilentWhileAFarOneFurtherOnPlaysItsUrl() throws Exception {
        // A playing TV far off at z 60 and a paused one near at z -3.5, both with the clip's
        // address.
        g.sync("Bob", "tv", "{\"tvs\":[{\"x\":0.5,\"y\":64,\"z\":60,\"yaw\":0,\"size\":4,\"url\":\"" + url + "\",\"playing\":true,\"volume\":1},"
                + "{\"x\":0.5,\"y\":64,\"z\":-3.5,\"yaw\":180,\"size\":4,\"url\":\"" + url + "\",\"playing\":false,\"volume\":1}]}");
        g.await("Bob's far playing and near paused TV", () -> TvRuntime.at(0.5, 64, 60) != null && TvRuntime.at(0.5, 64, -3.5) != null);
        int before = TestWorld.loudSamples(dir.resolve("speakers.wav"));
        // About a second and a half of ticks; the speaker recording must barely grow, so nothing
        // near plays the clip.
        for (int i = 0; i < 30; i++) { world(); Thread.sleep(50); }
        assertTrue(TestWorld.loudSamples(dir.resolve("speakers.wav")) - before < 1000, "the clip sounded at the paused TV");
    }
}
