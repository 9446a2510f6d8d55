/*
 * Checks how the spectator commands and keys open up as Ola's roles in the backend players file
 * change: first none, then streamer, then streamer while live, then mod. One TestWorld runs the
 * whole sequence. Each g.players call is followed by an await until the client sees the new role,
 * because the client picks the change up later.
 */
package com.rentelin.ep.modules.spectator;

import java.nio.file.Path;

import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.Streamer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;

/** Who may use what, as the players file of the backend stand-in changes the joined player's roles. */
class SpectatorAccessTest {
    /**
     * role is spliced into Ola's entry after maxRange, so it must be empty or start with a comma.
     */
    static String players(String role) {
        return "{\"players\":{\"Ola\":{\"listed\":true,\"maxRange\":16" + role + "}}}";
    }

    @Test
    void rolesFromThePlayersFileOpenTheGatesStepByStep(@TempDir Path dir) throws Exception {
        TestWorld g = new TestWorld(dir, players(""));
        g.run("join localhost Ola", "player Alice 5 64 0");
        // Before the O menu acceptance, /kamery reports that there is no connection to the
        // permissions server instead of naming a missing role.
        assertTrue(g.run("say /kamery").contains("[chat] [Extreme Plus] SpectHand: brak polaczenia z serwerem uprawnien."));

        g.run("key O", "click Akceptuje", "esc");
        g.await("permissions", Permissions::isActive);
        assertTrue(g.run("say /kamery").contains("[chat] [Extreme Plus] SpectHand: dostepne dla rangi MOD/ADMIN lub streamera."));
        assertTrue(g.run("say /vcam Alice").contains("[chat] [Extreme Plus] /vcam dostepne tylko dla rangi MOD/ADMIN."));
        assertTrue(g.run("say /monitor", "tick").contains("dostepne dla rangi MOD/ADMIN lub streamera."));
        // J and X do nothing yet: no screen opens and no player is locked.
        g.run("key J", "key X");
        assertNull(g.mc.field_1755);
        assertNull(CamFeature.getLockedPlayer());

        g.players(players(",\"streamer\":true"));
        g.await("streamer", () -> Permissions.streamer);
        assertTrue(g.run("say /kamery").contains("[chat] Aktywowano tryb kamer."));
        // A streamer gets camera mode but neither /vcam nor /camnick.
        assertTrue(g.run("say /vcam Alice").contains("/vcam (podglad 1. osoby) jest dostepne tylko dla MOD/ADMIN, nie dla streamera."));
        assertTrue(g.run("say /camnick").contains("nie dla streamera."));
        String grid = g.run("key X", "key J", "screen");
        assertNull(CamFeature.getLockedPlayer(), "X is ignored without /vcam rights");
        // The grid opens, but its cells show Zablokowane instead of Alice until the stream is
        // live.
        assertTrue(grid.contains("Zablokowane") && !grid.contains("Alice"), "no previews off stream: " + grid);

        g.players(players(",\"streamer\":true,\"live\":true"));
        g.await("live", Streamer::localLive);
        assertTrue(g.run("tick", "screen").contains("Alice"), "previews while live");
        // J closes the grid again before the role changes to mod.
        g.run("key J");

        g.players(players(",\"mod\":true"));
        g.await("mod", Permissions::modAllowed);
        // A mod may lock /vcam onto Alice.
        g.run("say /vcam Alice");
        assertTrue(CamFeature.isWatchingLocked());
    }
}
