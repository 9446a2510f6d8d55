/*
 * Plays the stream-tweaks screen and hiding end to end through TestWorld: the local streamer acts
 * by text commands, and other clients are TestWorld's poll and sync calls to the backend. The four
 * tests share one TestWorld and its config, and run in @Order because each builds on the last. The
 * first sets hiding on with radius 5 and the boundary shown, the second checks who that hides, the
 * third has Admin's settings hide the local player, and the fourth turns the boundary off by a
 * chat line. Settings are checked both in config/syriria.json and in the record Tester's poll
 * gets.
 */
package com.rentelin.ep.modules.streamtweaks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentelin.nametagmod.Permissions;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.class_1297;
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

/** The stream tweaks jobs played as a streamer in the stand-in game; other clients are HTTP calls to the backend. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StreamTweaksJobsTest {
    /**
     * Static so the one folder serves every ordered test; TestWorld writes its config here.
     */
    @TempDir static Path dir;
    TestWorld g;
    final class_310 mc = class_310.method_1551();

    @BeforeAll
    void boot() throws Exception {
        // Streamer is a listed streamer and Admin an admin; the local player joins as Streamer.
        g = new TestWorld(dir, "{\"players\":{\"Streamer\":{\"streamer\":true,\"listed\":true},\"Admin\":{\"admin\":true}}}");
        g.run("join mc.example.net Streamer", "key O", "click Akceptuje");
        g.await("permissions", Permissions::isActive);
        // I stand at 0.5 64 0.5
        g.run("player Tester 3.5 64 0.5", "player Far 40.5 64 0.5");
    }

    private JsonObject config() throws Exception {
        // Reread from disk on each call, so every check sees what the last click saved.
        return JsonParser.parseString(Files.readString(dir.resolve("config/syriria.json"))).getAsJsonObject();
    }

    private void toggle(String label, String field) throws Exception {
        // Asserts that clicking the label flips the saved field, whatever its start value; on
        // failure the message carries the command output.
        boolean before = config().get(field).getAsBoolean();
        String out = g.run("click " + label);
        assertEquals(!before, config().get(field).getAsBoolean(), label + "\n" + out);
    }

    private class_1297 player(String nick) {
        return mc.field_1687.method_18470(TestWorld.uuid(nick));
    }

    /** My record in the streamtweaks section of another client's poll. */
    private JsonObject myRecord() throws Exception {
        // Tester's poll, keyed by Streamer's UUID, shows what the backend passes on from this
        // client.
        return g.poll("Tester").getAsJsonObject("streamtweaks").getAsJsonObject(TestWorld.uuid("Streamer").toString());
    }

    /** The admin's game sends its stream settings. */
    private void adminSends(String json) throws Exception {
        // Admin's settings must be accepted with HTTP 200 before the local client can see them.
        assertEquals(200, g.sync("Admin", "streamtweaks", json));
    }

    @Test @Order(1)
    void theStreamerScreenPersistsEveryToggleAndTheRangeAndSyncsMySettings() throws Exception {
        String out = g.run("key O", "click Opcje streamera", "screen");
        // The screen opens with nearby-player hiding OFF, so the toggle below turns it on.
        assertTrue(out.contains("[screen] Opcje streamera") && out.contains("Ukryj graczy w pobliżu: OFF"), out);
        toggle("Ukryj bedrock", "adminHide");
        toggle("Blokada F3", "blockF3");
        toggle("Ukryj komunikaty o transmisji", "hideStreamTitles");
        toggle("Ukryj graczy w pobliżu", "hidePlayers");
        out = g.run("screen");
        assertTrue(out.contains("Ustawienia ukrywania") && out.contains("Zasięg (kratki) = \"8\""), out);
        // Toggled twice so hideNicks and muteHidden end as they started while the save is still
        // checked both ways.
        toggle("Ukryj też nicki", "hideNicks");
        toggle("Ukryj też nicki", "hideNicks");
        toggle("Wycisz ukrytych", "muteHidden");
        toggle("Wycisz ukrytych", "muteHidden");
        toggle("GRANICA", "hideBoundary");
        toggle("Granica widoczna dla mnie", "boundaryShowSelf");
        // Backspace clears the starting 8, and typing 12 saves at once.
        g.run("click Zasięg", "key BACKSPACE", "type 12");
        assertEquals(12, config().get("hideRadius").getAsInt());
        // Two backspaces clear 12, and 999 is saved as 128, the upper limit.
        g.run("key BACKSPACE", "key BACKSPACE", "type 999");
        assertEquals(128, config().get("hideRadius").getAsInt());
        // Three backspaces clear the three digits of 128, leaving a radius of 5 for the next
        // tests.
        g.run("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type 5");
        g.run("esc");
        // Escape closes the screen.
        assertFalse(mc.field_1755 instanceof StreamTweaksScreen);

        // Syncing runs apart from the clicks, so the test waits until the record shows radius 5
        // and the boundary on.
        g.await("my settings reach the others", () -> {
            try { return myRecord().get("radius").getAsInt() == 5 && myRecord().get("boundary").getAsBoolean(); }
            catch (Exception e) { return false; }
        });
        assertTrue(myRecord().get("hide").getAsBoolean());
    }

    @Test @Order(2)
    void playersInsideMyRadiusLoseModelNickAndSound() {
        // Tester stands 3 blocks from the streamer, inside radius 5, so model and nick are hidden;
        // Far at 40 blocks is not.
        assertTrue(StreamTweaksHide.shouldHideModel(player("Tester")));
        assertTrue(StreamTweaksHide.shouldHideNick(TestWorld.uuid("Tester")));
        assertFalse(StreamTweaksHide.shouldHideModel(player("Far")));
        assertFalse(StreamTweaksHide.shouldHideNick(TestWorld.uuid("Far")));
        // The streamer's own model and nick are never hidden.
        assertFalse(StreamTweaksHide.shouldHideModel(mc.field_1724));
        assertFalse(StreamTweaksHide.shouldHideNick(TestWorld.uuid("Streamer")));
        // a sound within 2.5 blocks of a hidden player's body (feet + 1)
        assertTrue(StreamTweaksHide.shouldMuteAt(3.5, 66.0, 2.0));
        // Tester's body point is 3.5 65 0.5: 66.0 and 2.0 lie about 1.8 away, inside 2.5, while
        // 65.0 and 4.0 lie 3.5 away.
        assertFalse(StreamTweaksHide.shouldMuteAt(3.5, 65.0, 4.0));
        // Sounds at Far are never muted, since Far is not hidden.
        assertFalse(StreamTweaksHide.shouldMuteAt(40.5, 65.0, 0.5));
    }

    @Test @Order(3)
    void anotherStreamersBoundaryTellsMeWhenIAmHiddenAndVisibleAgain() throws Exception {
        // Admin stands 2 blocks from the local player at 0.5.
        g.run("player Admin 2.5 64 0.5");
        // Radius 4 reaches 2 blocks, so the local player is told it is hidden; radius 1 does not
        // reach, so it is told it is visible again.
        adminSends("{\"radius\":4,\"hide\":true,\"boundary\":true}");
        g.awaitOut("[chat] ● Zostałeś ukryty dla streamera Admin");
        adminSends("{\"radius\":1,\"hide\":true,\"boundary\":true}");
        g.awaitOut("[chat] ● JESTEŚ ZNOWU WIDOCZNY");
    }

    @Test @Order(4)
    void aVanishMessageTurnsMyBoundaryOffForEveryone() throws Exception {
        // A matching chat line alone turns hideBoundary off in the saved config.
        g.run("chat [Vanish] Vanish jest teraz wlaczony");
        assertFalse(config().get("hideBoundary").getAsBoolean());
        // The change also syncs, so others stop seeing the boundary.
        g.await("the others no longer see my boundary", () -> {
            try { return !myRecord().get("boundary").getAsBoolean(); } catch (Exception e) { return false; }
        });
    }
}
