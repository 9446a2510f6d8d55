/*
 * Runs /glossy and /glossyall through TestWorld and checks the results with Streamer.shouldGlow.
 * Both are refused before the permission poll connects and without the mod role. Once the roster
 * grants mod, a name toggles one player's glow and a radius selects the nearby others. Taking the
 * role away again turns the highlight off.
 */
package com.rentelin.ep.modules.glossy;

import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.Streamer;

import java.nio.file.Path;

import net.minecraft.class_1297;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;

/** /glossy and /glossyall in the stand-in game: their gate, feedback and the glow decision for the players they select. */
class GlossyJobsTest {
    /**
     * Prefix of every glossy reply; for 1001, the test checks that no such reply appears at all.
     */
    private static final String P = "[chat] [Extreme Plus] Glossy: ";

    @Test
    void commandsAreGatedThenSelectPlayersByNameAndRadius(@TempDir Path dir) throws Exception {
        // %s takes extra roster fields: empty at first, then the mod flag.
        String players = "{\"players\":{\"Tester\":{\"listed\":true,\"maxRange\":32%s}}}";
        TestWorld g = new TestWorld(dir, String.format(players, ""));
        g.run("join mc.example Tester");
        assertTrue(g.run("say /glossy").contains(P + "brak polaczenia z serwerem uprawnien."));
        g.run("key O", "click Akceptuje", "esc");
        g.await("permissions", Permissions::isActive);
        assertTrue(g.run("say /glossyall 5").contains(P + "dostepne tylko dla rangi MOD."));
        assertTrue(g.run("say /i Steve").contains("[chat] [Extreme Plus] Nie masz dostepu do funkcji admina."));
        g.players(String.format(players, ",\"mod\":true"));
        g.await("mod role from the poll", Permissions::modAllowed);

        g.run("player Steve 0.5 64 3", "player Alice 15.5 64 0.5");
        class_1297 steve = g.mc.field_1687.method_18470(g.info("Steve").method_2966().getId());
        class_1297 alice = g.mc.field_1687.method_18470(g.info("Alice").method_2966().getId());
        assertFalse(Streamer.shouldGlow(steve));

        assertTrue(g.run("say /glossy steve").contains(P + "podswietlono steve"));
        assertTrue(Streamer.shouldGlow(steve));
        assertFalse(Streamer.shouldGlow(alice) || Streamer.shouldGlow(g.mc.field_1724));
        // Names match without regard to case: the same player given in capitals turns the
        // highlight off.
        assertTrue(g.run("say /glossy STEVE").contains(P + "wylaczono podswietlenie STEVE"));
        assertFalse(Streamer.shouldGlow(steve));

        // Radius 5 reaches Steve but not Alice and never the local player; 15 reaches Alice on its
        // edge, 0 switches the radius off, and 1001 gets no reply.
        assertTrue(g.run("say /glossyall 5").contains(P + "podswietlam graczy w promieniu 5 kratek."));
        assertTrue(Streamer.shouldGlow(steve));
        assertFalse(Streamer.shouldGlow(alice) || Streamer.shouldGlow(g.mc.field_1724), "outside the radius, or self");
        g.run("say /glossyall 15");
        assertTrue(Streamer.shouldGlow(alice), "the radius includes its edge");
        assertTrue(g.run("say /glossyall 0").contains(P + "wylaczono podswietlanie w promieniu."));
        assertFalse(Streamer.shouldGlow(alice));
        assertFalse(g.run("say /glossyall 1001").contains(P));

        g.run("say /glossy Alice", "say /glossyall 5");
        // Clearing with no argument reports one named player, Alice, and also resets the radius.
        assertTrue(g.run("say /glossy").contains(P + "wyczyszczono 1 graczy i promien."));
        assertFalse(Streamer.shouldGlow(alice) || Streamer.shouldGlow(steve));

        g.run("say /glossy Alice");
        g.players(String.format(players, ""));
        // Alice was highlighted again just before the role was removed, so the last assertion
        // shows that the glow decision checks the role.
        g.await("mod role taken away", () -> !Permissions.modAllowed());
        assertFalse(Streamer.shouldGlow(alice), "no highlight without the role");
    }
}
