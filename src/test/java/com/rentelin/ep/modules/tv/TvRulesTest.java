/*
 * Checks three TV rules with fixed numbers. TvEditor.hit gives the distance along a look ray to a
 * screen's rectangle, or -1 when the ray misses it. TvAudio.distanceFactor scales volume by
 * distance. TvSync.applyFromPoll splits a poll section between TvState, which holds my TVs, and
 * TvRuntime's render list, which holds everyone else's. The poll test changes the global
 * Permissions.state.
 */
package com.rentelin.ep.modules.tv;

import com.google.gson.JsonParser;
import com.rentelin.nametagmod.Permissions;
import net.minecraft.class_243;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the TV jobs rest on: what a right click hits, how far a TV is heard, what the poll section fills. */
class TvRulesTest {
    /**
     * The eye sits at z 0.5, so each south-facing screen below, whose plane is at z 3.5, is 3
     * blocks ahead along +z.
     */
    private static final class_243 EYE = new class_243(0.5, 65.5, 0.5);

    @Test
    void aRightClickHitsTheScreensRectangleFromEitherSideWithinReach() {
        // Width 4 and height 2.25 keep 16:9 (4 × 9/16), as size 2 does with 1.125 in the poll
        // test.
        double[] facingSouth = {0.5, 64, 3.5, 0, 4, 2.25}; // x, y, z, yaw, width, height
        assertEquals(3.0, TvEditor.hit(EYE, new class_243(0, 0, 1), facingSouth), 1e-9);
        assertEquals(-1, TvEditor.hit(EYE, new class_243(0, 0, -1), facingSouth), "behind the player");
        // This unit ray (0.8² + 0.6² = 1) reaches z 3.5 after 5 blocks, at x 4.5.
        assertEquals(-1, TvEditor.hit(EYE, new class_243(0.8, 0, 0.6), facingSouth), "past its right edge");
        // 66.5 is over the top at 64 + 2.25 = 66.25, so y is the bottom edge; were it the centre,
        // the 65.5 eye above would miss as well.
        assertEquals(-1, TvEditor.hit(new class_243(0.5, 66.5, 0.5), new class_243(0, 0, 1), facingSouth), "over its top");
        // Looking back along -z from z 6.5, the plane is again 3 away, so the back face counts
        // too.
        assertEquals(3.0, TvEditor.hit(new class_243(0.5, 65.5, 6.5), new class_243(0, 0, -1), facingSouth), 1e-9, "its back");
        double[] facingEast = {3.5, 64, 0.5, 90, 2, 1.125};
        assertEquals(3.0, TvEditor.hit(new class_243(0.5, 64.5, 0.5), new class_243(1, 0, 0), facingEast), 1e-9);
        // A ray parallel to the plane never meets it.
        assertEquals(-1, TvEditor.hit(new class_243(0.5, 64.5, 0.5), new class_243(0, 0, 1), facingEast), "along its plane");
    }

    @Test
    void aTvIsHeardLouderNearerAndNotAtAllFrom30Blocks() {
        // The points 0, 15 and 30 fit 1 - d/30, and 45 shows the factor stays at 0 rather than
        // going negative.
        assertEquals(1f, TvAudio.distanceFactor(0));
        assertEquals(0.5f, TvAudio.distanceFactor(15), 1e-6);
        assertEquals(0f, TvAudio.distanceFactor(30));
        assertEquals(0f, TvAudio.distanceFactor(45));
    }

    @Test
    void thePollGivesOthersTvsToTheRenderListAndMineBackOnceSkippingBadEntries() {
        Permissions.state = Permissions.State.ACTIVE;
        String me = Permissions.effectiveUuid();
        String other = "00000000-0000-0000-0000-000000000001";
        // Besides my size-6 TV at 1,2,3 and another player's size-2 TV at 5,2,3, the section holds
        // an entry whose tvs is not an array and one that is not an object; both must be skipped
        // without failing the rest.
        String section = "{\"" + me + "\":{\"tvs\":[{\"x\":1,\"y\":2,\"z\":3,\"yaw\":0,\"size\":6,\"url\":\"u\",\"playing\":true,\"volume\":1}]},"
                + "\"" + other + "\":{\"tvs\":[{\"x\":5,\"y\":2,\"z\":3,\"yaw\":90,\"size\":2,\"url\":\"v\",\"playing\":false,\"volume\":0.5}]},"
                + "\"bad\":{\"tvs\":\"none\"},\"worse\":7}";
        TvSync.applyFromPoll(JsonParser.parseString(section));
        // A second apply must replace my TVs, not append them, so the snapshot stays at 1.
        TvSync.applyFromPoll(JsonParser.parseString(section));
        assertEquals(1, TvState.snapshot().size(), "mine come back once");
        assertEquals("u", TvState.mineAt(1, 2, 3).url);
        assertEquals(1, TvRuntime.getRenderList().size());
        // 5.04 finds the TV stored at x 5; size 2 gives 2 wide and 2 × 9/16 = 1.125 high.
        TvRuntime.Rendered r = TvRuntime.at(5.04, 2, 3);
        assertEquals(2.0, r.widthBlocks());
        assertEquals(1.125, r.heightBlocks());
        assertEquals(0.5f, r.volume);

        // The test leaves the state at NO_ACCESS.
        Permissions.state = Permissions.State.NO_ACCESS;
        TvSync.applyFromPoll(JsonParser.parseString(section));
        assertTrue(TvRuntime.getRenderList().isEmpty(), "without access nothing of others is drawn");
    }
}
