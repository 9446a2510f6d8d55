/*
 * Runs the core's jobs in one game session started by boot(), where consent is given once. Each
 * test then joins as the player it needs and checks chat, HUD, screens, config files or the
 * backend's state. PLAYERS is the backend's list of players. Tests swap it through
 * TestWorld.players to change a role or add a broadcast, and several put it back afterwards. JUnit
 * declares no order for these tests, so each one sets up what it checks.
 */
package com.rentelin.nametagmod;

import com.rentelin.nametagmod.client.ModulesScreen;
import com.rentelin.nametagmod.mixin.BossHealthOverlayAccessor;
import com.rentelin.nametagmod.modules.ModuleRegistry;
import dev.syriria.Eap;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;

/** The core's jobs in the stand-in game against the backend stand-in, consent given. */
class CoreJobsTest {
    /**
     * %s takes extra top-level keys such as a broadcast. "\"maxRange\": 64}" occurs only in
     * Tester's entry, so replaces on it change Tester alone.
     */
    static final String PLAYERS = """
            {"players": {
              "Tester":   {"listed": true, "maxRange": 64},
              "Mod":      {"listed": true, "maxRange": 128, "mod": true},
              "Admin":    {"listed": true, "maxRange": 256, "admin": true},
              "Streamer": {"listed": true, "maxRange": 48, "streamer": true, "live": false},
              "Watched":  {"nadzor": true, "nadzorBy": "Admin"},
              "Cracked":  {"listed": true, "maxRange": 40, "premium": false},
              "Banned":   {"error": "banned"}
            }, "voice": {"defaultVoice": false}%s}""";
    @TempDir
    static Path dir;
    static TestWorld w;
    static class_310 mc;

    @BeforeAll
    static void boot() throws Exception {
        w = new TestWorld(dir, PLAYERS.formatted(""));
        mc = w.game.client();
        mc.window.scaledWidth = mc.window.width;          // scale 1: the panel's whole list fits
        mc.window.scaledHeight = mc.window.height;
        // Consent is accepted here once; later joins do not click it.
        w.run("join voicegate.example Tester", "key O", "click Akceptuje");
        w.await("permissions", Permissions::isActive);
    }

    static void joinAs(String nick, int maxRange) throws Exception {
        w.run("join voicegate.example " + nick);
        // Each listed player has a different maxRange (64, 128, 256, 48, 40), so a match shows
        // that the permissions belong to the new player and not the previous one.
        w.await(nick + "'s permissions", () -> Permissions.isActive() && Permissions.maxRange == maxRange);
    }

    @Test
    void panelShowsRolesAndNoAccess() throws Exception {
        joinAs("Admin", 256);
        String panel = w.run("key O", "screen", "esc");
        assertTrue(panel.contains("max 256") && panel.contains("Ustawienia MOD") && panel.contains("] Moduły"), panel);
        // Banned's entry is an error, which must give NO_ACCESS and hide the mode section.
        w.run("join voicegate.example Banned");
        w.await("no access", () -> Permissions.state == Permissions.State.NO_ACCESS);
        panel = w.run("key O", "screen");
        assertTrue(panel.contains("Brak dostepu do internetu") && !panel.contains("Tryb:"), panel);
        // Banned becomes listed while the panel is still open, and the panel must regain its mode
        // row without being reopened.
        w.players(PLAYERS.replace("\"error\": \"banned\"", "\"listed\": true, \"maxRange\": 32").formatted(""));
        w.await("the open panel's section once access comes", () -> w.run("tick", "screen").contains("] Tryb:"));
        w.players(PLAYERS.formatted(""));
        w.run("esc");
    }

    @Test
    void modulesScreenListsModulesAndPersistsAToggle() throws Exception {
        joinAs("Admin", 256);
        String list = w.run("key O", "click Moduły", "screen");
        assertTrue(list.contains("16 modułów") && list.contains("● aktywny") && list.contains("Dostęp:"), list);
        // Scrolls up to 80 times until the bodyparts toggle has an entry in toggleRects.
        for (int i = 0; i < 80 && !toggles().containsKey("bodyparts"); i++) w.run("scroll -1", "screen");
        int[] r = toggles().get("bodyparts");
        // The click point is halfway between r[0] and r[2] and between r[1] and r[3], e.g. (30,
        // 30) for {10, 20, 50, 40}; then button 0 is sent with action 1.
        mc.field_1729.method_1600(mc.window.handle, (r[0] + r[2]) / 2.0, (r[1] + r[3]) / 2.0);
        mc.field_1729.method_1601(mc.window.handle, 0, 1, 0);
        // The toggle must already be written to extremeplus_modules.json.
        assertTrue(Files.readString(dir.resolve("config/extremeplus_modules.json")).contains("\"bodyparts\""));
        w.run("esc");
    }

    @SuppressWarnings("unchecked")
    static Map<String, int[]> toggles() throws Exception {
        // toggleRects is private; it is read from whatever mc.field_1755 holds, which must be the
        // ModulesScreen at this point.
        Field f = ModulesScreen.class.getDeclaredField("toggleRects");
        f.setAccessible(true);
        return (Map<String, int[]>) f.get(mc.field_1755);
    }

    @Test
    void modesBubblesModDotAndOverheadGate() throws Exception {
        joinAs("Mod", 128);
        w.run("player Steve 3 64 3");
        // Polling as Steve tells the backend his client has the mod.
        w.get("/poll.php?uuid=" + TestWorld.uuid("Steve") + "&nick=Steve");     // Steve's client has the mod
        // Two clicks on Tryb reach HEAD+NICK, and the one click further down reaches OFF.
        String panel = w.run("key O", "click Tryb", "click Tryb", "screen", "esc");
        assertTrue(panel.contains("Tryb: HEAD+NICK"), panel);
        w.run("chat <Steve> czesc wszystkim");
        w.await("Steve's mod", () -> Streamer.hasMod(TestWorld.uuid("Steve")));
        String world = w.run("world");
        assertTrue(world.contains("  czesc wszystkim") && world.contains("  Steve") && world.contains("  ●"), world);
        AtomicBoolean hide = new AtomicBoolean(true);
        // The gate stays registered after the test, so setting hide to false is what stops it
        // hiding Steve later.
        OverheadGate.register(u -> hide.get() && u.equals(TestWorld.uuid("Steve")));
        assertFalse(w.run("world").contains("Steve"));
        hide.set(false);
        w.run("key O", "click Tryb", "esc");                                      // -> OFF
        assertEquals(ModConfig.Mode.OFF, ModConfig.mode);
        assertFalse(w.run("world").contains("czesc"));
    }

    @Test
    void aNewBroadcastReachesChatOnceAndTheHud() throws Exception {
        joinAs("Tester", 64);
        w.players(PLAYERS.formatted(", \"broadcast\": {\"id\": 7, \"text\": \"Restart za 5 minut\"}"));
        // After 3.5 s more, the text must appear exactly once in the awaited output plus a further
        // tick; split with -1 keeps trailing pieces, so the piece count minus one is the number of
        // occurrences.
        String chat = w.awaitOut("[chat] Extreme Plus » Restart za 5 minut");
        Thread.sleep(3500);
        assertEquals(1, (chat + w.run("tick")).split("Restart za 5 minut", -1).length - 1);
        w.players(PLAYERS.formatted(", \"broadcast\": {\"id\": 8, \"text\": \"Event\", \"mode\": \"hud\"}"));
        w.await("hud broadcast", () -> w.run("hud").contains("Extreme Plus » Event"));
    }

    @Test
    void supervisionKicksThenNeedsConsent() throws Exception {
        joinAs("Tester", 64);
        // Supervision disconnects Tester with the enabling admin's name; on rejoin, declining
        // consent disconnects and accepting leaves no screen open.
        w.players(PLAYERS.replace("\"maxRange\": 64}", "\"maxRange\": 64, \"nadzor\": true, \"nadzorBy\": \"Admin\"}").formatted(""));
        w.awaitOut("[disconnect] Nadzór został włączony przez Admin.");
        assertTrue(w.run("join voicegate.example Tester", "tick").contains("[screen] Nadzór - regulamin"));
        assertTrue(w.run("click Nie akceptuję").contains("[disconnect] Nie zaakceptowano regulaminu nadzoru."));
        w.run("join voicegate.example Tester", "tick", "click Akceptuję", "tick");
        assertTrue(mc.field_1755 == null && NadzorConsent.accepted());
        w.players(PLAYERS.formatted(""));
    }

    @Test
    void scoutReportsAPlayerWithoutTheModAndShowsTheAlert() throws Exception {
        joinAs("Admin", 256);
        // Watched is never polled, so the scout must report him as playing without the mod.
        w.run("player Watched");
        w.awaitOut("[chat] ⚠ [NADZÓR] Watched prawdopodobnie unika nadzoru (gra bez moda)");
    }

    @Test
    @SuppressWarnings("unchecked")
    void positionsReachTheBackendOnASupportedServer() throws Exception {      // no voice relay: the beacon reports
        joinAs("Tester", 64);
        w.await("a position report", () -> {
            // core.positions maps each UUID to coordinate strings, and Tester's y must be "64.0".
            var pos = (Map<String, Map<String, String>>) w.backend.state.get("core.positions");
            return pos != null && "64.0".equals(pos.getOrDefault(TestWorld.uuid("Tester").toString(), Map.of()).get("y"));
        });
    }

    @Test
    void joinGuardBlocksOutdatedThenEapThenModuleConflicts() throws Exception {
        // All three blocks are on at once and are cleared one by one, which fixes their order:
        // update first, then the Eap conflict, then module conflicts.
        Updater.outdated = Updater.mandatory = true;
        Eap.conflict = true;
        ModuleRegistry.all().get(0).conflict = true;
        try {
            assertTrue(w.run("join voicegate.example Tester", "tick").contains("[disconnect] Wymagana aktualizacja Extreme Plus"));
            Updater.outdated = false;
            assertTrue(w.run("join voicegate.example Tester", "tick").contains("[disconnect] Masz zainstalowany osobny mod ExtremeAdminPlus."));
            Eap.conflict = false;
            assertTrue(w.run("join voicegate.example Tester", "tick").contains("[disconnect] Masz zainstalowane moduły, które Extreme Plus juz zawiera"));
        } finally {
            Updater.mandatory = Eap.conflict = ModuleRegistry.all().get(0).conflict = false;
        }
    }

    @Test
    void hudNoticesForVoiceAndF3() throws Exception {
        joinAs("Cracked", 40);
        // Cracked is non-premium, so voice is refused with a HUD notice.
        w.await("voice notice", () -> w.run("hud").contains("Voicechat niedostepny (konto non-premium)."));
        NametagModClient.f3NoticeUntil = System.currentTimeMillis() + 3000;      // what KeyboardHandlerMixin does on F3
        assertTrue(w.run("hud").contains("F3 zablokowane - mozesz to wylaczyc w panelu (klawisz O)"));
    }

    @Test
    void streamerWaitsForTheStreamThenGoesLive() throws Exception {
        joinAs("Streamer", 48);
        // The panel waits until live is set, and then the Odśwież button must switch it to live.
        assertTrue(w.run("key O", "screen").contains("Czekanie na transmisję..."));
        w.players(PLAYERS.replace("\"live\": false", "\"live\": true").formatted(""));
        w.run("click Odśwież");
        w.await("live", () -> w.run("screen").contains("● Jesteś na żywo"));
        w.run("esc", "tick");
        // Going live adds one event to the overlay reached through BossHealthOverlayAccessor and
        // makes the player glow.
        assertEquals(1, ((BossHealthOverlayAccessor) mc.field_1705.method_1740()).anc$getEvents().size());
        assertTrue(Streamer.shouldGlow(mc.field_1724));
        assertTrue(w.run("hud").contains("● Jesteś na żywo"));
        // Hiding stream messages removes the live line from the HUD; the setting is reset directly
        // below.
        w.run("key O", "click Opcje streamera", "click Ukryj komunikaty o transmisji", "esc", "esc", "tick");
        assertFalse(w.run("hud").contains("● Jesteś na żywo"));
        dev.syriria.SyriRiaConfig.get().hideStreamTitles = false;
        w.players(PLAYERS.formatted(""));
    }

    @Test
    void aGreyFadeGoesOnAcrossFetches() throws Exception {
        w.players(PLAYERS.formatted("").replace("\"maxRange\": 64}", "\"maxRange\": 64, \"szarosc\": {\"start\": 100, \"target\": 0, \"dur\": 10000}}"));
        joinAs("Tester", 64);
        w.await("the fade", () -> Permissions.szarosc.dur == 10000);
        EffectAnchor first = Permissions.szarosc;
        Thread.sleep(1000);
        EpPoll.pollNow();
        w.await("fetched again", () -> Permissions.szarosc != first);
        // The refetched anchor is a new object, yet its current percent must agree with the first
        // one's within 2, so a refetch carries the fade on instead of starting it over.
        assertEquals(first.currentPct(), Permissions.szarosc.currentPct(), 2);
        w.players(PLAYERS.formatted(""));
    }

    @Test
    void updateNoticeInChatOnce() throws Exception {
        joinAs("Tester", 64);
        Updater.toVersion = "9.9.9";
        Updater.outdated = true;
        try {
            // Two ticks must give one notice, counted with the same split as in the broadcast
            // test.
            String chat = w.run("tick", "tick");
            assertEquals(1, chat.split("\\[chat] Extreme Plus » Aktualizacja 9.9.9: zainstaluje się po restarcie", -1).length - 1, chat);
        } finally {
            Updater.outdated = false;
        }
    }

    @Test
    void auditLogKeepsStartAndJoins() throws Exception {
        joinAs("Tester", 64);
        String log = Files.readString(dir.resolve("config/extremeplus_audit.log"));
        // The log must hold both the startup line with the applied defaults and a join line for
        // the server.
        assertTrue(log.contains("Mod startup - applied defaults: mode=ON (id=1) range=32 blocks")
                && log.contains("Joined server [Minecraft Server / voicegate.example] - kept mode="), log);
    }
}
