/*
 * Starts a TestWorld whose backend offers version 1.1.0 as mandatory while the running version is
 * 1.0.0. The test follows that update from the download, through the title screen notice, to the
 * join that ends on a locked disconnect screen.
 */
package com.rentelin.nametagmod;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;

/** A mandatory update at start (J18): downloaded into mods/, shown on the title screen (J15), joins blocked (J14), the disconnect screen locked (J17). */
class UpdateJobTest {
    @Test
    void mandatoryUpdateIsDownloadedAndLocksJoins(@TempDir Path dir) throws Exception {
        TestWorld w = new TestWorld(dir, "{\"update\": {\"version\": \"1.1.0\", \"mandatory\": true}}");
        // The download finishes in the background, so await polls the Updater status until it
        // reads DOWNLOADED.
        w.await("download", () -> Updater.status == Updater.Status.DOWNLOADED);
        // The jar is saved in mods/ under the game directory as nametagmod-<version>.jar.
        assertEquals("stand-in jar 1.1.0", Files.readString(dir.resolve("mods/nametagmod-1.1.0.jar")));
        assertTrue(w.run("click Nie teraz", "screen").contains("Aktualizacja 1.1.0 pobrana - zrestartuj gre"));
        String join = w.run("join voicegate.example Tester", "tick", "screen");
        assertTrue(join.contains("[disconnect] Wymagana aktualizacja Extreme Plus 1.1.0 (masz 1.0.0).\n\nNowa wersja zostala pobrana"), join);
        // The locked screen offers exactly two buttons, [0] and [1]; the absence of [2] confirms
        // there is no way to continue joining.
        assertTrue(join.contains("[0] Wylacz Minecraft") && join.contains("[1] Pobierz Extreme Plus (recznie)")
                && !join.contains("[2]"), join);
        assertTrue(join.contains("Nowa wersja zostala pobrana!"), join);
    }
}
