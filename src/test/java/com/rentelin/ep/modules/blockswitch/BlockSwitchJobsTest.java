package com.rentelin.ep.modules.blockswitch;

import com.google.gson.JsonObject;
import com.rentelin.ep.modules.tv.AreaGame;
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

import static org.junit.jupiter.api.Assertions.*;

/** An admin's /blockswitch reaching every client's BlockSwitchState, which the model, particle and name mixins read. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BlockSwitchJobsTest {
    @TempDir static Path dir;
    static AreaGame g;
    static class_2248 stone, dirt, gold, diamond;

    @BeforeAll
    void boot() throws Exception {
        g = new AreaGame(dir, "{\"players\":{\"Admin\":{\"admin\":true,\"listed\":true},\"Bob\":{\"listed\":true}}}", "Admin");
        g.await(Permissions::adminAllowed, "admin permissions");
        stone = BlockSwitchSync.block("stone");
        dirt = BlockSwitchSync.block("minecraft:dirt");
        gold = BlockSwitchSync.block("gold_block");
        diamond = BlockSwitchSync.block("diamond_block");
    }

    private String switchesForBob() throws Exception {
        JsonObject s = g.pollAs("Bob", "blockswitch");
        return s.getAsJsonObject("switches").toString();
    }

    @Test @Order(1)
    void anAdminsSwitchIsSeenByEveryClientAndListed() throws Exception {
        g.run("say /blockswitch", "say /blockswitch stone gold_block");
        g.await(() -> BlockSwitchState.getReplacement(stone) == gold, "the switch applied");
        g.run("say /blockswitch minecraft:dirt diamond_block");
        g.await(() -> BlockSwitchState.getReplacement(dirt) == diamond, "the second switch applied");
        g.run("say /blockswitch");
        String out = g.take();
        assertTrue(out.contains("[chat] [BlockSwitch] Brak zamian."), out);
        assertTrue(out.contains("[chat] [BlockSwitch] Zamiana: minecraft:stone → minecraft:gold_block (u wszystkich za ~3s)."), out);
        assertTrue(out.contains("[chat] [BlockSwitch] Zamiany (2): minecraft:stone → minecraft:gold_block, minecraft:dirt → minecraft:diamond_block"), out);
        assertEquals("{\"minecraft:stone\":\"minecraft:gold_block\",\"minecraft:dirt\":\"minecraft:diamond_block\"}", switchesForBob());
    }

    @Test @Order(2)
    void theItemAndItsNameFollowTheBlock() {
        assertTrue(BlockSwitchState.active());
        assertSame(gold.method_8389(), BlockSwitchState.getReplacementItem(stone.method_8389()));
        assertEquals("Block of Gold", BlockSwitchState.getReplacementItemName(new class_1799(stone.method_8389())).getString());
        assertNull(BlockSwitchState.getReplacement(gold), "a replacement is not itself replaced");
        assertNull(BlockSwitchState.getReplacementItem(gold.method_8389()));
        assertNull(BlockSwitchState.getReplacementItemName(new class_1799(BlockSwitchSync.block("glass").method_8389())));
    }

    @Test @Order(3)
    void onlyAnAdminChangesThemAndUnknownBlocksAreRefused() throws Exception {
        g.run("say /blockswitch nieznany gold_block", "say /blockswitch stone stone", "say /blockswitch glass");
        Permissions.admin = false;
        g.run("say /blockswitch clear");
        Permissions.admin = true;
        String out = g.take();
        assertTrue(out.contains("[chat] [BlockSwitch] Nieznany blok: nieznany"), out);
        assertTrue(out.contains("[chat] [BlockSwitch] Nieznany albo ten sam blok: stone"), out);
        assertTrue(out.contains("[chat] [BlockSwitch] Blok glass nie ma zamiany."), out);
        assertTrue(out.contains("[chat] [BlockSwitch] Zamiany ustawia tylko ADMIN."), out);
        assertEquals(2, BlockSwitchState.blocks().size());
    }

    @Test @Order(4)
    void removingOneThenClearingReachesEveryClient() throws Exception {
        g.run("say /blockswitch stone");
        g.await(() -> BlockSwitchState.getReplacement(stone) == null, "stone looks like stone again");
        assertEquals(Map.of(dirt, diamond), BlockSwitchState.blocks());
        assertEquals("{\"minecraft:dirt\":\"minecraft:diamond_block\"}", switchesForBob());
        g.run("say /blockswitch clear");
        g.await(() -> !BlockSwitchState.active(), "no switches");
        assertTrue(g.take().contains("[chat] [BlockSwitch] Usunięto wszystkie zamiany."));
        assertEquals("{}", switchesForBob());
        assertNull(BlockSwitchState.getReplacementItem(dirt.method_8389()));
    }
}
