package com.rentelin.ep.modules.moon;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.rentelin.nametagmod.Permissions;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1657;
import net.minecraft.class_638;
import net.minecraft.class_742;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the moon event rests on: the time-warp ramp, applying the server's event, and who the effect targets. */
class MoonStateTest {

    @BeforeEach
    void reset() {
        // Each test starts with no applied event and with access, so an earlier NO_ACCESS cannot
        // leak into the next test.
        MoonState.clearApplied();
        Permissions.state = Permissions.State.ACTIVE;
    }

    @Test
    void rampEasesForwardToNightThenToMorningThenBackToRealTime() {
        // start at real 0.5 (noon): night 0.26 lies 0.76 of a day ahead
        MoonState.warpToPhase(1, 0.5f, 0);
        assertTrue(MoonState.isWarpActive());
        assertEquals(1, MoonState.appliedPhase());
        assertEquals(0.5f, MoonState.warpedTimeOfDay(0.5f, 0), 1e-4);
        // ease-out: at half the 9 s, three quarters of the way
        assertEquals((0.5f + 0.76f * 0.75f) % 1f, MoonState.warpedTimeOfDay(0.5f, 4_500), 1e-4);
        assertEquals(0.26f, MoonState.warpedTimeOfDay(0.5f, 9_000), 1e-4);
        assertEquals(0.26f, MoonState.warpedTimeOfDay(0.5f, 60_000), 1e-4);
        // The worked value is 180 * 0.01 / 0.5 = 3.6 degrees.
        assertEquals(180f * 0.01f / 0.5f, MoonState.moonSpinDegrees(), 1e-3);

        // morning is reached going forward from night, never backwards
        MoonState.warpToPhase(2, 0.5f, 100_000);
        // The ramp from 0.26 to 0.8666 moves 0.6066 forward, so the midpoint lies between the two
        // values.
        float mid = MoonState.warpedTimeOfDay(0.5f, 104_500);
        assertTrue(mid > 0.26f && mid < 0.8666f, "mid " + mid);
        assertEquals(0.8666f, MoonState.warpedTimeOfDay(0.5f, 109_000), 1e-4);

        // phase 0 finishes the cycle to real time, then the warp switches itself off
        MoonState.warpToPhase(0, 0.5f, 200_000);
        assertTrue(MoonState.isWarpActive());
        // Going back from 0.8666 to real 0.5 wraps forward past 1.0, which is 0.6334 of a day.
        assertEquals(0.5f, MoonState.warpedTimeOfDay(0.5f, 209_000), 1e-4);
        assertFalse(MoonState.isWarpActive());
        assertEquals(0f, MoonState.moonSpinDegrees());
        // with no warp running, phase 0 needs no ramp
        MoonState.warpToPhase(0, 0.3f, 300_000);
        assertFalse(MoonState.isWarpActive());
        // With no warp running, the warped time is just the real time.
        assertEquals(0.3f, MoonState.warpedTimeOfDay(0.3f, 300_001));
    }

    @Test
    void applyServerRestartsTheRampOnlyOnAPhaseChangeBackdatedByTheServersElapsedTime() {
        // An elapsed 9000 ms equals the whole ramp, and a null nick is stored as "".
        MoonState.applyServer(true, 1, true, null, 0.5f, 9_000);
        assertTrue(MoonState.playerFaceOn && MoonState.effectOn);
        assertEquals("", MoonState.effectNick);
        long now = System.currentTimeMillis();
        // 9 s already ran on the server: the night is here at once
        assertEquals(0.26f, MoonState.warpedTimeOfDay(0.5f, now), 1e-4);
        // the same phase again, fresh elapsed: no new ramp
        MoonState.applyServer(false, 1, true, "Tester", 0.5f, 0);
        assertEquals(0.26f, MoonState.warpedTimeOfDay(0.5f, now + 10), 1e-4);
        assertFalse(MoonState.playerFaceOn);
        assertEquals("Tester", MoonState.effectNick);

        MoonState.clearApplied();
        assertFalse(MoonState.isWarpActive() || MoonState.playerFaceOn || MoonState.effectOn);
        assertEquals("", MoonState.effectNick);
    }

    @Test
    void pollSectionIsAppliedAndABadSectionOrNoAccessTurnsTheEventOff() {
        MoonSync.applyFromPoll(JsonParser.parseString(
                "{\"face\":true,\"phase\":2,\"effect\":true,\"nick\":\"Tester\",\"warpElapsedMs\":9000}"));
        assertTrue(MoonState.playerFaceOn && MoonState.effectOn && MoonState.isWarpActive());
        assertEquals(2, MoonState.appliedPhase());
        assertEquals("Tester", MoonState.effectNick);

        // A section that is not an object turns the event off.
        MoonSync.applyFromPoll(JsonParser.parseString("[]"));
        assertFalse(MoonState.isWarpActive() || MoonState.effectOn);

        MoonSync.applyFromPoll(JsonParser.parseString("{\"face\":true,\"phase\":1}"));
        assertTrue(MoonState.playerFaceOn);
        // NO_ACCESS turns the event off even when the section itself is valid.
        Permissions.state = Permissions.State.NO_ACCESS;
        MoonSync.applyFromPoll(JsonParser.parseString("{\"face\":true,\"phase\":1}"));
        assertFalse(MoonState.playerFaceOn || MoonState.isWarpActive());
    }

    @Test
    void theEffectTargetsEveryoneOrOneNickIgnoringCase() {
        class_638 level = new class_638();
        class_742 tester = player(level, "Tester");
        class_742 other = player(level, "Other");
        List<class_742> all = List.of(tester, other);
        // The targets keep the input order. An empty nick selects everyone, and a nick matches
        // regardless of case.
        assertEquals(List.<class_1657>of(tester, other), MoonParticles.targets(all, ""));
        assertEquals(List.<class_1657>of(tester), MoonParticles.targets(all, "tESTER"));
        assertEquals(List.of(), MoonParticles.targets(all, "Nobody"));
    }

    private static class_742 player(class_638 level, String nick) {
        return new class_742(level, new GameProfile(UUID.randomUUID(), nick));
    }
}
