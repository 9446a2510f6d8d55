/*
 * Drives one TestWorld through a first start before consent: the title screen's consent prompt,
 * joining and pressing O without consent, then accepting. All three tests share the world and the
 * static Permissions state, and @Order makes each one continue from the screens and consent choice
 * the previous one left.
 */
package com.rentelin.nametagmod;

import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;

/** A first start, before consent: title screen (J15), consent (J3), key O (J1), the "press O" hint (J2), the panel (J4). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CoreStartTest {
    @TempDir
    static Path dir;
    static TestWorld w;

    @BeforeAll
    static void boot() throws Exception {
        // The backend's players file marks Tester as listed with maxRange 64, which the panel
        // later shows as "max 64".
        w = new TestWorld(dir, "{\"players\":{\"Tester\":{\"listed\":true,\"maxRange\":64}}}");
    }

    @Test
    @Order(1)
    void titleScreenAsksForConsentOnceAndShowsVersionAndDiscord() {
        assertTrue(w.run("tick").contains("[screen] Extreme Plus - zgoda na dane"));
        // Declining closes the prompt for this start, so the title screen comes back without it.
        // Clicking the title screen's button shows the opened link as a [browser] line.
        String title = w.run("click Nie teraz", "tick", "screen", "click Discord");
        assertFalse(title.contains("zgoda na dane"), title);
        assertTrue(title.contains("Extreme Plus v1.0.0") && title.contains("[browser] https://discord.gg/example"), title);
    }

    @Test
    @Order(2)
    void withoutConsentKeyOAsksForItAndNothingIsSent() throws Exception {
        w.run("join voicegate.example Tester");
        assertTrue(w.run("hud").contains("Wcisnij [O]  panel Extreme Plus"));
        assertTrue(w.run("key O").contains("[screen] Extreme Plus - zgoda na dane"));
        // Waits 3.5 s so that any poll would have had time to reach the backend. The state stays
        // LOADING and polledAt stays empty, which shows nothing was sent.
        Thread.sleep(3500);
        assertEquals(Permissions.State.LOADING, Permissions.state);
        assertTrue(w.backend.polledAt.isEmpty());
        // The O hint is shown only until O is first used, and the press above counts even though
        // it opened the consent screen.
        assertFalse(w.run("click Nie teraz", "hud").contains("Wcisnij"), "the hint goes after the first use of O");
    }

    @Test
    @Order(3)
    void acceptingFetchesPermissionsAndKeyOOpensThePanel() throws Exception {
        // Accepting starts the permission fetch, and await polls until Permissions.isActive holds.
        w.run("key O", "click Akceptuje");
        w.await("permissions", Permissions::isActive);
        String panel = w.run("key O", "screen");
        assertTrue(panel.contains("[screen] Extreme Plus") && panel.contains("Tryb: ON")
                && panel.contains("max 64") && panel.contains("Zasieg = \"32\""), panel);
    }
}
