/*
 * Feeds StreamTweaksSync.applyFromPoll parsed JSON and reads the resulting records back from
 * StreamTweaksRuntime.
 */
package com.rentelin.ep.modules.streamtweaks;

import com.google.gson.JsonParser;
import java.util.UUID;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The streamtweaks poll section becomes the streamers' records; a bad entry is skipped, a bad section clears them. */
class StreamTweaksSyncTest {

    @Test
    void pollSectionFillsTheStreamerRecords() {
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        // Four entries: a full record, an empty object, a key that is not a UUID, and a UUID
        // mapped to a number.
        StreamTweaksSync.applyFromPoll(JsonParser.parseString("{\"" + a + "\":{\"radius\":12,\"hide\":true,\"boundary\":true},"
                + "\"" + b + "\":{}, \"nope\":{\"radius\":3}, \"" + UUID.randomUUID() + "\":7}"));
        // Only the first two entries become records.
        assertEquals(2, StreamTweaksRuntime.all().size());
        StreamTweaksRuntime.Rec r = StreamTweaksRuntime.get(a);
        assertTrue(r.radius == 12 && r.hide && r.boundary);
        StreamTweaksRuntime.Rec empty = StreamTweaksRuntime.get(b);
        // An empty object gives radius 0 and hide and boundary off.
        assertTrue(empty.radius == 0 && !empty.hide && !empty.boundary);

        // A plain string in place of the object leaves no record active.
        StreamTweaksSync.applyFromPoll(JsonParser.parseString("\"x\""));
        assertFalse(StreamTweaksRuntime.isAnyActive());
    }
}
