package com.rentelin.ep.modules.emote;

import com.rentelin.nametagmod.Permissions;
import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;

/** A player sits and stands with /sit in the stand-in game; the others see it through the backend, and I see theirs. */
class EmoteJobsTest {

    @Test
    void sittingReachesTheOthersAndTheirsReachesMe(@TempDir Path dir) throws Exception {
        // Tester is this game's player. Admin's poll is read to check what others see of Tester.
        TestWorld w = new TestWorld(dir, "{\"players\":{\"Tester\":{\"listed\":true},\"Admin\":{\"admin\":true}}}");
        w.run("join mc.example.net Tester", "key O", "click Akceptuje");
        w.await("permissions", Permissions::isActive);
        UUID me = TestWorld.uuid("Tester"), admin = TestWorld.uuid("Admin");
        String out = w.run("player Admin 1.5 64 0.5", "say /sit");
        assertTrue(out.contains("[chat] [Emotki] Siadasz."), out);
        assertTrue(EmoteState.isSitting());
        // My own pose shows up in the runtime at once, before any sync.
        assertEquals(1, EmoteRuntime.poseFor(me));
        // pose() returns -1 while the entry is missing, so the wait copes with a section that has
        // not arrived yet.
        w.await("the others see me sit", () -> pose(w, me) == 1);

        // the admin's game sends its pose
        assertEquals(200, w.sync("Admin", "emote", "{\"pose\":1}"));
        w.await("I see the admin sit", () -> EmoteRuntime.poseFor(admin) == 1);
        // The blend-in reaches exactly 1 once it has completed.
        w.await("fully seated", () -> EmoteRuntime.amountFor(admin) == 1f);

        out = w.run("say /sit");
        assertTrue(out.contains("[chat] [Emotki] Wstajesz."), out);
        w.await("the others see me stand", () -> pose(w, me) == 0);

        w.backend.stop();          // no poll in flight brings the admin back after I leave
        Thread.sleep(300);
        w.run("say /sit");
        assertTrue(EmoteState.isSitting());
        // Leaving stops sitting and drops the poses seen from others.
        w.run("leave");
        assertFalse(EmoteState.isSitting());
        assertEquals(0, EmoteRuntime.poseFor(admin));
    }

    /** The pose of that player in the emote section of another client's poll. */
    private static int pose(TestWorld w, UUID who) {
        try {
            return w.poll("Admin").getAsJsonObject("emote").getAsJsonObject(who.toString()).get("pose").getAsInt();
        } catch (Exception e) {
            return -1;
        }
    }
}
