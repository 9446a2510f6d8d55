/*
 * Checks the client-side rules without a running game. Permission polls are parsed, clamped and
 * gated on consent; broadcasts and chat lines are routed to the chat HUD or the bubble tracker;
 * and modes, version comparisons and backend URLs are computed. All tests share static state: the
 * client singleton, the config directory set once in setUp, and the static fields of Permissions,
 * ModConfig and Streamer, so each test sets the fields it reads. setUp has to run first because it
 * records consent at the current version, and without that every poll is ignored.
 */
package com.rentelin.nametagmod;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import dev.syriria.SyriRiaConfig;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_742;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the core's jobs rest on, without a game: the client singleton stands alone, consent given. */
class CoreRulesTest {
    /**
     * JUnit creates this directory once for the class, and setUp points the Fabric config
     * directory at it so that anything the tests save lands there.
     */
    @TempDir
    static Path dir;
    /**
     * The one client instance every test shares. chat() reads its HUD, and the bubble test swaps
     * its world field and puts null back afterwards.
     */
    static final class_310 mc = class_310.method_1551();

    /**
     * Without this, Permissions.applyFromPoll leaves every field as it is, as
     * consentIsNeededForTheCurrentTextVersion shows by lowering the version.
     */
    @BeforeAll
    static void setUp() {
        FabricLoader.Settable.INSTANCE.setConfigDir(dir);
        SyriRiaConfig.get().consentVersion = Consent.CURRENT_VERSION;
    }

    static void poll(String json) {
        // Gson throws on malformed text before the poll handler sees anything, so each test's JSON
        // literal must parse.
        Permissions.applyFromPoll(JsonParser.parseString(json));
    }

    /**
     * Calls method_1574 on the client, then copies the text of every message the HUD holds. The
     * newest messages come first, so callers take subList(0, size - before) to get only the lines
     * added since they counted.
     */
    static List<String> chat() {
        mc.method_1574();
        List<String> out = new ArrayList<>();
        mc.field_1705.method_1743().messages().forEach(m -> out.add(m.content().getString()));
        return out;
    }

    @Test
    void permsFieldsAreClampedNormalisedAndAnErrorKeepsThem() {
        // The saved range starts above the new maximum so the poll can be seen cutting it:
        // maxRange 300 is clamped to 256, and ModConfig.range follows down to 256.
        ModConfig.range = 300;
        poll("{\"maxRange\":300,\"admin\":true,\"listed\":\"true\",\"spawnMinX\":50,\"spawnMaxX\":-10,\"spawnMinZ\":0,"
                + "\"spawnMaxZ\":5,\"spawnRange\":0,\"nadzorBy\":null,\"szarosc\":{\"start\":100,\"target\":20,\"dur\":1000}}");
        assertTrue(Permissions.isActive() && Permissions.mod && Permissions.admin && Permissions.listed);
        assertEquals(256, Permissions.maxRange);
        assertEquals(256, ModConfig.range, "the saved range is cut to the new maximum");
        // The spawn bounds arrive reversed (minX 50, maxX -10) and are swapped. A spawnRange of 0
        // becomes 5, null nadzorBy becomes "", and the string "true" counts for listed.
        assertEquals(-10, Permissions.spawnMinX);
        assertEquals(50, Permissions.spawnMaxX);
        assertEquals(5, Permissions.spawnRange);
        assertEquals("", Permissions.nadzorBy);
        assertEquals(20, Permissions.szarosc.target);
        // A poll carrying an error key is ignored as a whole: maxRange stays 256 instead of taking
        // the 1 sent alongside the error.
        poll("{\"error\":\"db down\",\"maxRange\":1}");
        assertEquals(256, Permissions.maxRange);
        // -4 clamps to 0. mod:1 is not a JSON boolean, and keys missing from this poll reset admin
        // and listed to false. A centre of 100 with radius 10 gives spawnMinX 100 - 10 = 90. A
        // missing szarosc section falls back to EffectAnchor.NONE.
        poll("{\"maxRange\":-4,\"mod\":1,\"spawnRadius\":10,\"spawnX\":100}");
        assertEquals(0, Permissions.maxRange);
        assertFalse(Permissions.mod || Permissions.admin || Permissions.listed, "1 is not a boolean true");
        assertEquals(90, Permissions.spawnMinX);
        assertSame(EffectAnchor.NONE, Permissions.szarosc);
    }

    /**
     * cap keeps a range within 0..maxRange: with max 64, 40 stays 40, 100 becomes 64 and -3
     * becomes 0. The third argument of nickVisible is a squared distance, so with range 40 a
     * listed player sees nicks at 1600 but not at 1601.
     */
    @Test
    void capAndNickVisibility() {
        poll("{\"maxRange\":64,\"listed\":true,\"spawnVision\":true,\"spawnRadius\":10,\"spawnRange\":3}");
        ModConfig.range = 40;
        assertEquals(40, Permissions.cap(40));
        assertEquals(64, Permissions.cap(100));
        assertEquals(0, Permissions.cap(-3));
        assertTrue(Permissions.nickVisible(500, 500, 40 * 40));
        assertFalse(Permissions.nickVisible(500, 500, 40 * 40 + 1));
        poll("{\"maxRange\":64,\"listed\":false,\"spawnVision\":true,\"spawnRadius\":10,\"spawnRange\":3}");
        // When unlisted, (5,5) lies inside the radius-10 zone and spawnRange 3 allows squared
        // distance 9 but not 10; (500,500) is outside the zone at any distance.
        assertTrue(Permissions.nickVisible(5, 5, 9), "unlisted: only inside the spawn zone and its range");
        assertFalse(Permissions.nickVisible(5, 5, 10));
        assertFalse(Permissions.nickVisible(500, 500, 1));
        poll("{\"maxRange\":64,\"listed\":true,\"streamer\":true}");
        assertFalse(Streamer.nicksAllowed() || Permissions.nickVisible(500, 500, 1), "a streamer sees no nicks until live");
        // forceLive is static and would leak into later tests, so it is switched off again before
        // the state change.
        Streamer.setForceLive(true);
        assertTrue(Streamer.localLive() && Permissions.nickVisible(500, 500, 1));
        Streamer.setForceLive(false);
        // Setting NO_ACCESS directly bypasses polling, and cap then returns 0 whatever range is
        // asked for.
        Permissions.state = Permissions.State.NO_ACCESS;
        assertEquals(0, Permissions.cap(40));
    }

    @Test
    void broadcastFirstSyncsThenShowsEachHigherIdOnce() {
        int before = chat().size();
        // Id 5 is the first broadcast seen and only sets the starting point. 6 is shown, the
        // repeat 6 and the lower 4 are skipped, and 7 is shown, so the HUD gains b7 then b6,
        // newest first.
        for (int id : new int[]{5, 6, 6, 4, 7}) {
            Permissions.applyBroadcastFromPoll(JsonParser.parseString("{\"id\":" + id + ",\"text\":\"b" + id + "\"}"));
        }
        List<String> lines = chat().subList(0, chat().size() - before);
        assertEquals(List.of("Extreme Plus » b7", "Extreme Plus » b6"), lines);
    }

    @Test
    void consentIsNeededForTheCurrentTextVersion() {
        // Dropping consentVersion one below CURRENT_VERSION withdraws consent. The finally block
        // restores it because the config is shared with every other test.
        SyriRiaConfig.get().consentVersion = Consent.CURRENT_VERSION - 1;
        try {
            assertFalse(Consent.given());
            Permissions.maxRange = 7;
            poll("{\"maxRange\":99}");
            assertEquals(7, Permissions.maxRange, "without consent the poll changes nothing");
            // Without consent no session ticket is issued either.
            assertNull(SessionTicket.get());
        } finally {
            SyriRiaConfig.get().consentVersion = Consent.CURRENT_VERSION;
        }
    }

    @Test
    void effectAnchorMovesLinearlyFromStartToTarget() {
        long now = System.currentTimeMillis();
        // Over a 10 000 ms span, an offset of 5 000 lies halfway, so 100 towards 0 gives 50 within
        // a tolerance of 1. An offset of 20 000 is past the end and holds the target. A negative
        // offset holds the start. A zero span gives the target at once.
        assertEquals(50, new EffectAnchor(100, 0, 10_000, 5_000, now).currentPct(), 1);
        assertEquals(0, new EffectAnchor(100, 0, 10_000, 20_000, now).currentPct());
        assertEquals(0, new EffectAnchor(0, 100, 10_000, -5_000, now).currentPct(), 0.01, "before its start: start");
        assertEquals(30, new EffectAnchor(100, 30, 0, 0, now).currentPct());
        // NONE reports at least 100 percent.
        assertTrue(EffectAnchor.NONE.currentPct() >= 100);
    }

    @Test
    void modeCyclesInOrderAndIsSaved() {
        ModConfig.mode = ModConfig.Mode.OFF;
        List<ModConfig.Mode> seen = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ModConfig.cycleMode();
            seen.add(ModConfig.mode);
        }
        assertEquals(List.of(ModConfig.Mode.ON, ModConfig.Mode.HEAD, ModConfig.Mode.HEAD_NICK, ModConfig.Mode.OFF), seen);
        // A fifth cycle moves OFF to ON and saves it. Forcing OFF in memory and then calling
        // load() reads ON back, which proves cycleMode wrote the file.
        ModConfig.cycleMode();
        ModConfig.mode = ModConfig.Mode.OFF;
        ModConfig.load();
        assertEquals(ModConfig.Mode.ON, ModConfig.mode);
        // applyDefaults resets the mode to ON and copies defaultRange into range, here 12.
        ModConfig.defaultRange = 12;
        ModConfig.mode = ModConfig.Mode.HEAD;
        ModConfig.applyDefaults();
        assertEquals(ModConfig.Mode.ON, ModConfig.mode);
        assertEquals(12, ModConfig.range);
    }

    @Test
    void pollHandsEachSectionToItsHandlerAndAlertsToTheScout() {
        List<String> got = new ArrayList<>();
        // Handler b throws to show that one failing section does not stop the others. c is
        // registered but the poll has no "c" key, so it never runs.
        EpPoll.register("a", e -> got.add("a=" + e));
        EpPoll.register("b", e -> { throw new IllegalStateException(); });
        EpPoll.register("c", e -> got.add("c"));
        EpPoll.register("d", e -> got.add("d=" + e));
        int before = chat().size();
        EpPoll.dispatch(JsonParser.parseString("{\"a\":1,\"b\":2,\"d\":{},\"alerts\":[{\"id\":3,\"nick\":\"Ghost\"},{\"id\":3},{\"id\":0}]}")
                .getAsJsonObject());
        // Results are sorted because the test does not depend on the order in which handlers run.
        assertEquals(List.of("a=1", "d={}"), got.stream().sorted().toList());
        List<String> lines = chat().subList(0, chat().size() - before);
        // Of the three alerts, only the first produces a chat line. The repeated id 3 and the id 0
        // entry add nothing.
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).startsWith("⚠ [NADZÓR] Ghost prawdopodobnie unika nadzoru"), lines.get(0));
    }

    @Test
    void versionsCompareByNumbersAndAReleaseBeatsItsPrerelease() {
        // Parts are compared as numbers, so 10 beats 9. A missing part counts as zero, so 1.2
        // equals 1.2.0.
        assertTrue(Updater.compareVersions("1.10.0", "1.9.2") > 0);
        assertEquals(0, Updater.compareVersions("1.2", "1.2.0"));
        // A pre-release sorts below its own release but above any lower release.
        assertTrue(Updater.compareVersions("1.2.0-dev", "1.2.0") < 0);
        assertTrue(Updater.compareVersions("1.2.0-dev", "1.1.9") > 0);
        Updater.fromVersion = "1.0.0";
        // With fromVersion set to 1.0.0, isReleased is true up to that version and false above it.
        assertTrue(Updater.isReleased("1.0.0") && !Updater.isReleased("1.0.1"), "latest known is the running 1.0.0");
    }

    @Test
    void chatLinesOfKnownPlayersBecomeBubblesAndOwnLinesDoNot() {
        // A world containing one known player lets ChatHook map a nick to a UUID; TestWorld.uuid
        // gives the same UUID for the same name.
        class_638 world = new class_638();
        world.players.add(new class_742(world, new GameProfile(TestWorld.uuid("Steve"), "Steve")));
        mc.field_1687 = world;
        UUID steve = TestWorld.uuid("Steve");
        try {
            ChatHook.onChat(net.minecraft.class_2561.method_43470("<Steve> czesc"));
            assertEquals("czesc", ChatTracker.get(steve).getString());
            assertEquals("Steve", ChatTracker.getNick(steve).getString());
            // Colour codes and the rank prefix are stripped from the nick, the lookup ignores case
            // ("steve"), and the text after » becomes the new bubble.
            ChatHook.onChat(net.minecraft.class_2561.method_43470("§6[VIP] §fsteve » co tam?"));
            assertEquals("co tam?", ChatTracker.get(steve).getString());
            assertEquals("[VIP] steve", ChatTracker.getNick(steve).getString());
            // A line with the mod's own broadcast prefix, a line from a player not in the world,
            // and a line without a chat separator all leave the last bubble unchanged.
            for (String own : new String[]{"Extreme Plus » Steve: x", "Nobody: hi", "Steve dolaczyl do gry"}) {
                ChatHook.onChat(net.minecraft.class_2561.method_43470(own));
            }
            assertEquals("co tam?", ChatTracker.get(steve).getString());
            assertTrue(ChatTracker.has(steve) && !ChatTracker.has(TestWorld.uuid("Nobody")));
        } finally {
            // Clearing the world field keeps the fake world out of later tests that use the same
            // client.
            mc.field_1687 = null;
        }
    }

    @Test
    void backendSettingSwapsSchemeAndHostOnly() {
        // The backend property replaces the scheme, host and port of a URL, while the path and the
        // query, including its %20 escape, are kept.
        System.setProperty(EpHttp.BACKEND_PROPERTY, "http://127.0.0.1:9/");
        try {
            assertEquals("http://127.0.0.1:9/perms.php?a=%20b", EpHttp.url("https://backend.example/perms.php?a=%20b"));
        } finally {
            System.clearProperty(EpHttp.BACKEND_PROPERTY);
        }
        // Once the property is cleared, a URL passes through unchanged.
        assertEquals("https://updates.example/update.php", EpHttp.url("https://updates.example/update.php"));
    }
}
