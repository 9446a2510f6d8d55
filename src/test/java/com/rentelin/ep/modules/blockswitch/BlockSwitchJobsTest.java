/*
 * Drives the /blockswitch command end to end through a TestWorld script. An admin types command
 * variants in chat, the test waits until BlockSwitchState shows them locally, and it checks what
 * Bob, who is listed but not an admin, gets from the backend poll. The ordered tests share one
 * world and one switch table, so each starts from what the previous one left: two switches after
 * tests 1–3, none after 4, three in 5. boot joins as Admin and waits for admin permissions before
 * any command runs.
 */
package com.rentelin.ep.modules.blockswitch;

import com.google.gson.JsonObject;
import com.rentelin.nametagmod.Permissions;
import java.nio.file.Path;
import java.util.Map;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;
import static standin.TestWorld.send;

/** An admin's /blockswitch reaching every client's BlockSwitchState, which the model, particle and name mixins read. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BlockSwitchJobsTest {
    /**
     * Static, so the ordered tests and the second game in test 5 share one directory.
     */
    @TempDir static Path dir;
    static TestWorld g;
    static class_2248 stone, dirt, gold, diamond;

    @BeforeAll
    void boot() throws Exception {
        // Admin is admin and listed, Adam is admin only, Bob is listed only; Bob's poll is what
        // the other clients are checked against.
        g = new TestWorld(dir, "{\"players\":{\"Admin\":{\"admin\":true,\"listed\":true},\"Adam\":{\"admin\":true},\"Bob\":{\"listed\":true}}}");
        g.run("join mc.example Admin", "key O", "click Akceptuje");
        g.await("admin permissions", Permissions::adminAllowed);
        g.run();
        // Lookups accept both bare and namespaced ids, which the chat lines later show as
        // minecraft:stone and minecraft:dirt.
        stone = BlockSwitchSync.block("stone");
        dirt = BlockSwitchSync.block("minecraft:dirt");
        gold = BlockSwitchSync.block("gold_block");
        diamond = BlockSwitchSync.block("diamond_block");
    }

    private String switchesForBob() throws Exception {
        // Polling as Bob shows the table as another client receives it, not this game's own state.
        JsonObject s = g.poll("Bob").getAsJsonObject("blockswitch");
        return s.getAsJsonObject("switches").toString();
    }

    @Test @Order(1)
    void anAdminsSwitchIsSeenByEveryClientAndListed() throws Exception {
        // The bare /blockswitch runs first, against an empty table, and produces the "Brak
        // zamian." line asserted below.
        String out = g.run("say /blockswitch", "say /blockswitch stone gold_block");
        // The chat reply promises the switch reaches everyone in about 3s, so the state is awaited
        // rather than asserted right away.
        g.await("the switch applied", () -> BlockSwitchState.getReplacement(stone) == gold);
        out += g.run("say /blockswitch minecraft:dirt diamond_block");
        g.await("the second switch applied", () -> BlockSwitchState.getReplacement(dirt) == diamond);
        out += g.run("say /blockswitch");
        assertTrue(out.contains("[chat] [BlockSwitch] Brak zamian."), out);
        assertTrue(out.contains("[chat] [BlockSwitch] Zamiana: minecraft:stone → minecraft:gold_block (u wszystkich za ~3s)."), out);
        assertTrue(out.contains("[chat] [BlockSwitch] Zamiany (2): minecraft:stone → minecraft:gold_block, minecraft:dirt → minecraft:diamond_block"), out);
        // An exact string comparison, so order counts: stone, set first, comes before dirt.
        assertEquals("{\"minecraft:stone\":\"minecraft:gold_block\",\"minecraft:dirt\":\"minecraft:diamond_block\"}", switchesForBob());
    }

    @Test @Order(2)
    void theItemAndItsNameFollowTheBlock() {
        // Relies on the two switches left by test 1.
        assertTrue(BlockSwitchState.active());
        assertSame(gold.method_8389(), BlockSwitchState.getReplacementItem(stone.method_8389()));
        assertEquals("Block of Gold", BlockSwitchState.getReplacementItemName(new class_1799(stone.method_8389())).getString());
        // Replacement is a single step: gold maps to nothing even though stone maps to gold, so
        // switches do not chain.
        assertNull(BlockSwitchState.getReplacement(gold), "a replacement is not itself replaced");
        assertNull(BlockSwitchState.getReplacementItem(gold.method_8389()));
        // Glass has no switch, so its name lookup is null rather than its own name.
        assertNull(BlockSwitchState.getReplacementItemName(new class_1799(BlockSwitchSync.block("glass").method_8389())));
    }

    @Test @Order(3)
    void onlyAnAdminChangesThemAndUnknownBlocksAreRefused() throws Exception {
        // Three refusals: an unknown source block, a block switched to itself, and removing a
        // block that has no switch.
        String out = g.run("say /blockswitch nieznany gold_block", "say /blockswitch stone stone", "say /blockswitch glass");
        // Admin is turned off only around the clear and turned back on before the asserts, so a
        // failed assertion does not leave later tests without it.
        Permissions.admin = false;
        out += g.run("say /blockswitch clear");
        Permissions.admin = true;
        assertTrue(out.contains("[chat] [BlockSwitch] Nieznany blok: nieznany"), out);
        assertTrue(out.contains("[chat] [BlockSwitch] Nieznany albo ten sam blok: stone"), out);
        assertTrue(out.contains("[chat] [BlockSwitch] Blok glass nie ma zamiany."), out);
        assertTrue(out.contains("[chat] [BlockSwitch] Zamiany ustawia tylko ADMIN."), out);
        // Still two entries: neither the refused commands nor the non-admin clear changed the
        // table.
        assertEquals(2, BlockSwitchState.blocks().size());
    }

    @Test @Order(4)
    void removingOneThenClearingReachesEveryClient() throws Exception {
        // /blockswitch with one switched block removes only that switch.
        g.run("say /blockswitch stone");
        g.await("stone looks like stone again, dirt still diamond", () -> Map.of(dirt, diamond).equals(BlockSwitchState.blocks()));
        assertEquals("{\"minecraft:dirt\":\"minecraft:diamond_block\"}", switchesForBob());
        String out = g.run("say /blockswitch clear");
        g.await("no switches", () -> !BlockSwitchState.active());
        // The output of one more empty run is appended before searching for the confirmation line.
        assertTrue((out + g.run()).contains("[chat] [BlockSwitch] Usunięto wszystkie zamiany."));
        assertEquals("{}", switchesForBob());
        // The item mapping for dirt goes away with its block switch.
        assertNull(BlockSwitchState.getReplacementItem(dirt.method_8389()));
    }

    @Test @Order(5)
    void switchesTypedTogetherHereAndInASecondAdminsGameAllHold() throws Exception {
        // Collects the second game's output, read with toString in the polling loops below.
        StringBuffer adam = new StringBuffer();
        Process other = g.other(dir.resolve("adam"), adam);
        try {
            send(other, "join mc.example Adam", "key O", "click Akceptuje");
            // Up to 60 tries, 500 ms apart (about 30 s), resending the query until Adam's game
            // answers that glass has no switch; that answer shows its admin command path works
            // before the real switch is sent.
            for (int i = 0; i < 60 && !adam.toString().contains("Blok glass nie ma zamiany."); i++) {   // Adam is an admin there
                Thread.sleep(500);
                send(other, "say /blockswitch glass");
            }
            send(other, "say /blockswitch glass diamond_block");
            // Both games set switches at nearly the same time; the await below needs all three to
            // hold, so neither game's upload may wipe out the other's.
            g.run("say /blockswitch stone gold_block", "say /blockswitch dirt diamond_block");
            class_2248 glass = BlockSwitchSync.block("glass");
            g.await("all three here", () -> Map.of(stone, gold, dirt, diamond, glass, diamond).equals(BlockSwitchState.blocks()));
            // The same kind of bounded polling, until Adam's own list reports three switches.
            for (int i = 0; i < 60 && !adam.toString().contains("Zamiany (3)"); i++) {
                Thread.sleep(500);
                send(other, "say /blockswitch");
            }
            assertTrue(adam.toString().contains("Zamiany (3)"), adam.toString());
            assertEquals(3, g.poll("Bob").getAsJsonObject("blockswitch").getAsJsonObject("switches").size());
        } finally {
            // Runs even when an assertion fails, so the second game is told to quit and its
            // process is destroyed.
            send(other, "quit");
            other.destroy();
        }
    }
}
