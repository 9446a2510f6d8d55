/*
 * Tests EmoteSync, EmoteRuntime and EmoteState, which keep static state. Poses arrive from a poll
 * through applyFromPoll or setActive, amountFor ramps each one in over BLEND_MS, and the local
 * player's pose comes from EmoteState, not from the synced map. reset clears all three after each
 * test, since the state outlives the test instance.
 */
package com.rentelin.ep.modules.emote;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_2535;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The emote state and runtime: poses from the sync, their blend-in, and my own pose taken from my state. */
class EmoteRuntimeTest {
    private static final UUID A = UUID.randomUUID(), B = UUID.randomUUID();

    @AfterEach
    void reset() {
        EmoteRuntime.clear();
        EmoteState.setSitting(false);
        class_310.method_1551().field_1724 = null;
    }

    @Test
    void syncedPosesBlendInAndKeepTheirStartAcrossPolls() throws Exception {
        assertFalse(EmoteRuntime.isAnyActive());
        // A key that is not a UUID and a value that is not an object are skipped, and the valid
        // entries still apply.
        EmoteSync.applyFromPoll(JsonParser.parseString("{\"" + A + "\":{\"pose\":1},\"" + B + "\":{\"pose\":0},"
                + "\"not-a-uuid\":{\"pose\":1},\"" + UUID.randomUUID() + "\":\"x\"}"));
        assertTrue(EmoteRuntime.isAnyActive());
        assertEquals(1, EmoteRuntime.poseFor(A));
        assertEquals(0, EmoteRuntime.poseFor(B));
        // Pose 0 does not blend in: its amount stays 0.
        assertEquals(0f, EmoteRuntime.amountFor(B));
        assertTrue(EmoteRuntime.amountFor(A) < 0.5f);

        // Two halves plus 50 ms exceed BLEND_MS only when measured from the first poll, so an
        // amount of 1 shows that the second poll with the same pose kept the original start.
        Thread.sleep(EmoteRuntime.BLEND_MS / 2);
        EmoteRuntime.setActive(Map.of(A, 1));           // the next poll: same pose, same start
        Thread.sleep(EmoteRuntime.BLEND_MS / 2 + 50);
        assertEquals(1f, EmoteRuntime.amountFor(A));

        // An empty poll removes every synced pose.
        EmoteSync.applyFromPoll(JsonParser.parseString("{}"));
        assertEquals(0, EmoteRuntime.poseFor(A));
        assertFalse(EmoteRuntime.isAnyActive());
    }

    @Test
    void myOwnPoseComesFromMyStateNotFromTheServer() {
        // With the local player set to UUID A, the stale synced pose 1 for A is ignored.
        class_746 me = new class_746(new class_638(), new GameProfile(A, "Me"), new class_634(new class_2535()));
        class_310.method_1551().field_1724 = me;
        EmoteRuntime.setActive(Map.of(A, 1));           // stale server entry
        assertEquals(0, EmoteRuntime.poseFor(A));

        long before = System.currentTimeMillis();
        EmoteState.setSitting(true);
        assertTrue(EmoteState.sinceMs() >= before);
        // Even with the synced map cleared, sitting alone keeps the runtime active and gives pose
        // 1 for A.
        EmoteRuntime.clear();
        assertTrue(EmoteRuntime.isAnyActive());
        assertEquals(1, EmoteRuntime.poseFor(A));
        long since = EmoteState.sinceMs();
        EmoteState.setSitting(true);                     // no change: the start stays
        assertEquals(since, EmoteState.sinceMs());
        EmoteState.setSitting(false);
        assertEquals(0, EmoteRuntime.poseFor(A));
        assertEquals(0f, EmoteRuntime.amountFor(A));
    }
}
