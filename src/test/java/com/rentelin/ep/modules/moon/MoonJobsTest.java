/*
 * Runs the /moon command forms as an admin in TestWorld and checks both sides of the event. One
 * side is the moon section that Tester, a plain player, reads from his backend poll; the other is
 * the MoonState the admin's own client applies. The tests run in a fixed order against one shared
 * world and build on each other's state. The last one removes admin rights from the players file,
 * so it has to stay last. The poll readers turn any failure into -1, false or "?", so each await
 * predicate simply keeps retrying until the backend catches up.
 */
package com.rentelin.ep.modules.moon;

import com.google.gson.JsonObject;
import com.rentelin.nametagmod.Permissions;
import java.nio.file.Path;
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

/** The /moon jobs typed by an admin in the stand-in game; the other players' view is their poll of the backend. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MoonJobsTest {
    /**
     * Admin and Szef are admins, so Szef's direct post in the third test is accepted. Tester is
     * listed without admin; his poll is the other players' view, and his own post is refused.
     */
    static final String PLAYERS = "{\"players\":{\"Admin\":{\"admin\":true,\"listed\":true},\"Szef\":{\"admin\":true},\"Tester\":{\"listed\":true}}}";
    @TempDir static Path dir;
    TestWorld g;
    final class_310 mc = class_310.method_1551();

    @BeforeAll
    void boot() throws Exception {
        g = new TestWorld(dir, PLAYERS);
        // Joining and accepting in the O menu come before the await for admin permissions.
        g.run("join mc.example.net Admin", "key O", "click Akceptuje");
        g.await("permissions", Permissions::adminAllowed);
        g.run();
    }

    /** The moon section a plain player's poll gets. */
    private JsonObject others() throws Exception {
        // Tester's poll gives a non-admin's view. It is null when the poll has no moon section,
        // and the readers below catch the resulting failure.
        return g.poll("Tester").getAsJsonObject("moon");
    }

    private void say(String command, String feedback) {
        // Types the command into chat and fails with the whole console output when the expected
        // feedback is missing.
        String out = g.run("say " + command);
        assertTrue(out.contains(feedback), out);
    }

    @Test @Order(1)
    void everyFormAnswersAndTheEventReachesEveryoneAndComesBack() throws Exception {
        // Start sets phase 1, the night. The poll shows it first, and then the local warp runs
        // towards phase 1.
        say("/moon start", "§e[MOON] Start: straszny KSIEZYC + NOC + bezokie moby (u WSZYSTKICH, ~2s).");
        g.await("others get the night", () -> phase() == 1);
        g.await("my game warps to the night", () -> MoonState.isWarpActive() && MoonState.appliedPhase() == 1);

        // face off and then a bare face turn the faces on again; a bare effect targets everyone,
        // which the poll shows as an empty nick.
        say("/moon face off", "§e[MOON] Straszna twarz na graczach: §7OFF");
        say("/moon face", "§e[MOON] Straszna twarz na graczach: §aON §7(broadcast: widza WSZYSCY, ~2s).");
        say("/moon effect", "§e[MOON] Efekt (szare particle + 'Moon Woke Up'): §aON §7-> WSZYSCY (broadcast).");
        g.await("others get face and effect", () -> flag("face") && flag("effect") && nick().isEmpty());
        g.await("my game shows them", () -> MoonState.playerFaceOn && MoonState.effectOn);

        // Stop moves the event to phase 2 for everyone, and the local warp follows it.
        say("/moon stop", "§e[MOON] Stop – czas przyspiesza do switu (dayTime 0).");
        g.await("others get the morning", () -> phase() == 2);
        g.await("my game warps on to the morning", () -> MoonState.appliedPhase() == 2);

        // Off clears the phase, the faces and the effect for everyone.
        say("/moon off", "§e[MOON] Off – czas wraca do serwerowego (przyspieszenie), ksiezyc i caly event OFF u WSZYSTKICH.");
        g.await("everything off for others", () -> phase() == 0 && !flag("face") && !flag("effect"));
        g.await("my game goes back", () -> MoonState.appliedPhase() == 0 && !MoonState.playerFaceOn && !MoonState.effectOn);
        // the way back to server time is a ramp too, and it ends by itself
        assertTrue(MoonState.isWarpActive());
        // Asking for the time ten seconds ahead runs past the end of the ramp back to server time,
        // after which the warp reports itself inactive.
        MoonState.warpedTimeOfDay(0f, System.currentTimeMillis() + 10_000);
        assertFalse(MoonState.isWarpActive());
    }

    @Test @Order(2)
    void theEffectIsKeptOnItsTargetOnlyAndTakenOff() throws Exception {
        say("/moon effect admin", "§e[MOON] Efekt (szare particle + 'Moon Woke Up'): §aON §7-> gracz admin (broadcast).");
        // Targeting admin puts MOON_WOKE on the local player.
        g.await("I get Moon Woke Up", () -> mc.field_1724.method_6059(MoonEffects.MOON_WOKE));
        assertEquals(400, mc.field_1724.method_6112(MoonEffects.MOON_WOKE).method_5584());
        // Retargeting to Tester removes the effect here, so only the current target keeps it;
        // pointing back at admin restores it, and effect off removes it.
        say("/moon effect Tester", "gracz Tester");
        g.await("someone else is the target", () -> !mc.field_1724.method_6059(MoonEffects.MOON_WOKE));
        say("/moon effect admin", "gracz admin");
        g.await("mine again", () -> mc.field_1724.method_6059(MoonEffects.MOON_WOKE));
        say("/moon effect off", "§7OFF §7-> WSZYSCY");
        g.await("taken off", () -> !mc.field_1724.method_6059(MoonEffects.MOON_WOKE));
    }

    @Test @Order(3)
    void myCommandChangesOnlyItsFieldAndKeepsWhatAnotherAdminSet() throws Exception {
        say("/moon start", "Start");
        g.await("others get the night", () -> phase() == 1);
        // Szef posts only a face field straight to the backend. The 200 status and the later poll
        // show that a partial body changes just that field.
        assertEquals(200, g.post("/moon.php?uuid=" + TestWorld.uuid("Szef") + "&nick=Szef", "{\"face\":true}"));
        g.await("my game gets the second admin's faces", () -> MoonState.playerFaceOn);
        // The admin's own effect command must leave Szef's faces and phase 1 as they were, as the
        // assertion after the await checks.
        say("/moon effect", "WSZYSCY");
        g.await("others get my effect", () -> flag("effect"));
        assertTrue(flag("face") && phase() == 1, others().toString());
        say("/moon off", "Off");
        g.await("everything off for others", () -> phase() == 0 && !flag("face") && !flag("effect"));
    }

    @Test @Order(4)
    void aPlayerWhoIsNotAdminIsRefused() throws Exception {
        // Every admin flag becomes false; the await runs until permissions are still active but no
        // longer grant admin.
        g.players(PLAYERS.replace("\"admin\":true", "\"admin\":false"));
        g.await("the admin role is gone", () -> Permissions.isActive() && !Permissions.adminAllowed());
        say("/moon start", "§c[MOON] Brak uprawnien (event globalny = tylko ADMIN).");
        // The refused start leaves the desired warp phase at 0.
        assertEquals(0, MoonState.desiredWarpPhase);
        // the backend refuses a non-admin's event too
        assertEquals(403, g.post("/moon.php?uuid=" + TestWorld.uuid("Tester") + "&nick=Tester",
                "{\"face\":true,\"phase\":1,\"effect\":false,\"nick\":\"\"}"));
    }

    private int phase() {
        // Any failure (no poll, no moon section, no phase) yields -1, which matches none of the
        // phases the awaits ask for.
        try { return others().get("phase").getAsInt(); } catch (Exception e) { return -1; }
    }

    private boolean flag(String key) {
        // A missing poll, section or key yields false.
        try { return others().get(key).getAsBoolean(); } catch (Exception e) { return false; }
    }

    private String nick() {
        // A failure yields "?" rather than an empty string, so the empty-nick check in the first
        // test needs a real empty nick.
        try { return others().get("nick").getAsString(); } catch (Exception e) { return "?"; }
    }
}
