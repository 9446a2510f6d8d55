/*
 * Unit checks that need no world: the body-part bit helpers, the cut table in BodyPartsState, and
 * its JSON round trip through BodyPartsSync.parse into BodyPartsRuntime. They also cover how the
 * parser skips entries it cannot read and how BodyPartsInteraction.partAt maps a hit point to a
 * part. The table and the runtime are static, so the table test starts with a clear, and fresh
 * random UUIDs keep entries apart.
 */
package com.rentelin.ep.modules.bodyparts;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_243;
import net.minecraft.class_742;
import org.junit.jupiter.api.Test;

import static com.rentelin.ep.modules.bodyparts.BodyParts.*;
import static org.junit.jupiter.api.Assertions.*;

/** The rules the body parts jobs rest on: bits and names, the own cut table and its wire format, the poll, the clicked part. */
class BodyPartsRulesTest {
    final UUID v = UUID.randomUUID(), t = UUID.randomUUID(), me = UUID.randomUUID();

    @Test
    void bitsAndNames() {
        for (int bit : new int[] {LEFT_ARM, RIGHT_ARM, LEFT_LEG, RIGHT_LEG, HEAD}) assertEquals(bit, bitForName(nameForBit(bit)));
        // Names are case-sensitive: "head" and null both give 0.
        assertEquals(0, bitForName("head"));
        assertEquals(0, bitForName(null));
        // A mask with two bits has no single name and gives an empty string.
        assertEquals("", nameForBit(LEFT_ARM | RIGHT_ARM));
        // Only leg bits are counted: both legs plus the head gives 2.
        assertEquals(2, legsCut(LEFT_LEG | RIGHT_LEG | HEAD));
        assertEquals(1, armsCut(RIGHT_ARM | LEFT_LEG));
        assertTrue(bothArms(LEFT_ARM | RIGHT_ARM) && !bothArms(LEFT_ARM | HEAD));
    }

    @Test
    void theCutTableTravelsAsTheRuntimeMapOthersSee() {
        BodyPartsState.clear();
        BodyPartsState.cut(v, "Bob", HEAD, me);
        BodyPartsState.cut(v, "Bob", LEFT_ARM, me);
        BodyPartsState.transplant(v, LEFT_ARM, t, "Tom");
        // A drop is keyed as "uuid:bit" and takes the holder and coordinates; a second drop of a
        // part already lying fails.
        assertTrue(BodyPartsState.drop(v + ":" + HEAD, me, 1, 2, 3));
        assertFalse(BodyPartsState.drop(v + ":" + HEAD, me, 1, 2, 3), "lies already");
        // After the drop, me holds nothing: the head lies on the ground and the left arm went to
        // t.
        assertEquals(Set.of(), BodyPartsState.heldBy(me));
        assertEquals(HEAD | LEFT_ARM, BodyPartsState.maskOf(v));
        assertEquals(LEFT_ARM, BodyPartsState.transplantsOf(t));

        // The table goes through its JSON text, as the poll would deliver it, before reaching the
        // runtime.
        BodyPartsRuntime.setActive(BodyPartsSync.parse(JsonParser.parseString(BodyPartsState.toJson().toString())));
        assertEquals(HEAD | LEFT_ARM, BodyPartsRuntime.maskFor(v));
        BodyPartsRuntime.Item head = BodyPartsRuntime.headItem(v);
        assertNull(head.holder);
        assertEquals(new class_243(1, 2, 3), new class_243(head.x, head.y, head.z));
        // t only received a part, so its cut mask stays 0.
        assertEquals(0, BodyPartsRuntime.maskFor(t), "a transplant is no cut");
        assertEquals(LEFT_ARM, BodyPartsRuntime.transplantMaskFor(t));
        assertEquals(v, BodyPartsRuntime.sourceFor(t, LEFT_ARM));
        assertNull(BodyPartsRuntime.sourceFor(v, LEFT_ARM));

        // removeByNick ignores case, and the second call fails because Bob is already gone.
        assertTrue(BodyPartsState.removeByNick("bob"));
        assertFalse(BodyPartsState.removeByNick("Bob"));
        // What is left is t's transplant entry, so clear reports 1 and a second clear 0.
        assertEquals(1, BodyPartsState.clear());
        assertEquals(0, BodyPartsState.clear());
    }

    @Test
    void thePollSectionSkipsWhatItCannotRead() {
        assertTrue(BodyPartsSync.parse(null).isEmpty());
        assertTrue(BodyPartsSync.parse(JsonParser.parseString("[]")).isEmpty());
        // The entry keyed by a non-UUID is skipped, the unknown part TAIL is dropped from both
        // cuts and items, and t, with empty lists, is left out entirely.
        Map<UUID, BodyPartsRuntime.Active> m = BodyPartsSync.parse(JsonParser.parseString("{\"nie-uuid\":{\"cut\":[\"HEAD\"]},"
                + "\"" + v + "\":{\"cut\":[\"TAIL\",\"RIGHT_LEG\"],\"items\":[{\"part\":\"TAIL\"},{\"part\":\"RIGHT_LEG\",\"holder\":null,\"x\":5}]},"
                + "\"" + t + "\":{\"cut\":[],\"items\":[]}}"));
        assertEquals(Set.of(v), m.keySet());
        assertEquals(RIGHT_LEG, m.get(v).cutMask);
        assertEquals(1, m.get(v).items.size());
        assertEquals(5.0, m.get(v).items.get(0).x);
        // A null poll leaves nothing active.
        BodyPartsSync.applyFromPoll(null);
        assertFalse(BodyPartsRuntime.isAnyActive());
    }

    @Test
    void theClickedPartDependsOnHeightAndTheVictimsSide() {
        class_742 bob = new class_742(null, new GameProfile(v, "Bob"));
        bob.method_5814(10, 64, 10);
        // 1.5 above the feet is the head.
        assertEquals(HEAD, BodyPartsInteraction.partAt(bob, new class_243(10, 65.5, 10)));
        // facing south (+z) the right hand is toward -x
        assertEquals(RIGHT_ARM, BodyPartsInteraction.partAt(bob, new class_243(9.8, 65, 10)));
        assertEquals(LEFT_LEG, BodyPartsInteraction.partAt(bob, new class_243(10.2, 64.3, 10)));
        // Turning 180 swaps the sides: the same -x point is now the left arm.
        bob.method_36456(180);
        assertEquals(LEFT_ARM, BodyPartsInteraction.partAt(bob, new class_243(9.8, 65, 10)));
        bob.method_36456(90);
        // At yaw 90, a point toward -z at leg height is the right leg.
        assertEquals(RIGHT_LEG, BodyPartsInteraction.partAt(bob, new class_243(10, 64.3, 9.8)));
    }
}
