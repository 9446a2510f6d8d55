/*
 * Exercises the body-parts module through scripted chat commands, right-clicks and ticks in one
 * TestWorld. It checks the local inventory, the BodyPartsRuntime masks and the backend section
 * that others poll, read as Bob, or as Drugi for the reset count. The tests run in order on shared
 * state, and the scissors handed out in test 1 stay in the inventory for all later tests. Uploads
 * from another admin's game are simulated with bp.sync and bp.post under the Drugi nick. Several
 * tests end with a reset so the next one starts with nothing cut.
 */
package com.rentelin.ep.modules.bodyparts;

import com.google.gson.JsonObject;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.ModuleToggles;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3966;
import net.minecraft.class_408;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.TestWorld;

import static org.junit.jupiter.api.Assertions.*;

/** The body parts jobs typed into the stand-in game as an admin; other players' clients are HTTP calls to the backend. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BodyPartsJobsTest {
    @TempDir static Path dir;
    static TestWorld bp;
    final class_310 mc = class_310.method_1551();
    /**
     * The same TestWorld.uuid ids the world gives these nicks, so they match the keys in the
     * backend JSON.
     */
    final UUID admin = TestWorld.uuid("Admin"), bob = TestWorld.uuid("Bob"), carl = TestWorld.uuid("Carl");

    @BeforeAll
    void boot() throws Exception {
        // Drugi is a second admin, used only for simulated uploads, the wildcard reset post and
        // the reset-count poll.
        bp = new TestWorld(dir, "{\"players\":{\"Admin\":{\"admin\":true},\"Drugi\":{\"admin\":true}}}");
        // The module is switched on before joining.
        ModuleToggles.set("bodyparts", true);
        bp.run("join mc.example Admin", "key O", "click Akceptuje");
        bp.await("admin permissions", Permissions::adminAllowed);
        bp.run("player Bob 0.5 64 2.5", "player Carl 2.5 64 0.5");
    }

    private class_1661 inv() {
        return mc.field_1724.method_31548();
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        // Non-empty slots in slot order, so comparisons with List.of also check order.
        for (int i = 0; i < inv().method_5439(); i++) if (!inv().method_5438(i).method_7960()) out.add(inv().method_5438(i).method_7964().getString());
        return out;
    }

    private int slot(String name) {
        // -1 when no stack has that name; hold would then pass -1 as the selected slot.
        for (int i = 0; i < inv().method_5439(); i++) if (inv().method_5438(i).method_7964().getString().equals(name)) return i;
        return -1;
    }

    /** Right-click on a player at a point (height above its feet, offset along x), as the host's interaction does. */
    private class_1269 use(String nick, double dy, double dx) {
        class_1657 p = mc.field_1687.method_18470(TestWorld.uuid(nick));
        // The hit point is the victim's feet moved up by dy and along x by dx, with z unchanged;
        // for example use("Bob", 1.7, 0) hits 1.7 above Bob's feet, which test 2 treats as the
        // head.
        class_243 at = new class_243(p.method_23317() + dx, p.method_23318() + dy, p.method_23321());
        return mc.field_1761.method_2917(mc.field_1724, p, new class_3966(p, at), class_1268.field_5808);
    }

    private void hold(String name) {
        // Sets the selected slot directly, so the next use acts with that stack in hand.
        inv().selectedSlot = slot(name);
    }

    private String section(String nick) throws Exception {
        JsonObject s = bp.poll("Bob").getAsJsonObject("bodyparts");
        // An empty string when the victim has no entry, so callers can compare with "" or
        // concatenate sections.
        return s.has(TestWorld.uuid(nick).toString()) ? s.get(TestWorld.uuid(nick).toString()).toString() : "";
    }

    private void awaitSection(String nick, String text) throws Exception {
        // A poll that throws counts as not yet matched, so a passing failure only delays the
        // await.
        bp.await(nick + " has " + text, () -> { try { return section(nick).contains(text); } catch (Exception e) { return false; } });
    }

    /** How many resets the backend keeps: what a game that took them all in sends as "seen". */
    private int resets() throws Exception {
        // The length of the resets array, which a simulated upload puts in "seen" to claim it has
        // applied every reset so far.
        return bp.poll("Drugi").getAsJsonObject("bodyparts").getAsJsonArray("resets").size();
    }

    private String resetAll() throws Exception {
        String out = bp.run("say /bodyparts reset");
        // The reply is returned at once, but the method waits until nothing is active locally.
        bp.await("the reset in the poll", () -> !BodyPartsRuntime.isAnyActive());
        return out;
    }

    @Test @Order(1)
    void commandsResetAndGiveScissorsToAnAdminOnly() {
        // A non-admin asking for scissors gets the "Tylko ADMIN." refusal.
        Permissions.admin = false;
        String out = bp.run("say /bodyparts scissors k1");
        Permissions.admin = true;
        // Filling all 36 slots forces the "EQ pełne." reply; the slots are emptied straight after.
        for (int i = 0; i < 36; i++) inv().method_5447(i, new class_1799(class_1802.field_8600));
        out += bp.run("say /bodyparts scissors k1");
        for (int i = 0; i < 36; i++) inv().method_5447(i, class_1799.field_8037);
        // In order: a successful grant, a reset with zero targets, a reset of a nick that was
        // never cut, and a bare /bodyparts, which the command tree rejects as incomplete.
        out += bp.run("say /bodyparts scissors k1", "say /bodyparts reset", "say /bodyparts reset Nikt", "say /bodyparts");
        assertTrue(out.contains("[chat] [Części ciała] Tylko ADMIN."), out);
        assertTrue(out.contains("[chat] [Części ciała] EQ pełne."), out);
        assertTrue(out.contains("[chat] [Części ciała] Dostałeś Nożyczki tnące (kod: k1). Wyrzuć/daj je komu chcesz - kto je trzyma, ten tnie."), out);
        assertTrue(out.contains("[chat] [Części ciała] Zresetowano części ciała (0 celów). Znikną u wszystkich za ~3s."), out);
        assertTrue(out.contains("[chat] [Części ciała] Nie cięto: Nikt"), out);
        assertTrue(out.contains("[chat] Unknown or incomplete command"), out);
        // Only the one successful grant put an item in the inventory.
        assertEquals(List.of("Nożyczki tnące"), names());
    }

    @Test @Order(2)
    void scissorsCutTheClickedPartWhichReachesEveryoneUntilReset() throws Exception {
        hold("Nożyczki tnące");
        // The two result constants tell a cut from a refusal; the repeated head click gets the
        // refusal.
        assertEquals(class_1269.field_5814, use("Bob", 1.7, 0));
        assertEquals(class_1269.field_5811, use("Bob", 1.6, 0), "a head is cut once");
        // 0.3 above the feet and 0.2 toward -x lands on the right leg, matching the rules test,
        // where -x is the right side for a victim facing +z.
        assertEquals(class_1269.field_5814, use("Bob", 0.3, -0.2));
        // Each cut adds an item named after the part and the victim to the cutter's inventory.
        assertEquals(List.of("Nożyczki tnące", "Głowa: Bob", "Prawa noga: Bob"), names());
        // The expected text lists the right leg before the head, although the head was cut first.
        awaitSection("Bob", "\"cut\":[\"RIGHT_LEG\",\"HEAD\"]");
        assertTrue(section("Bob").contains("\"holder\":\"" + admin + "\""));
        // The local mask is the OR of both cut bits.
        bp.await("own client sees the cut", () -> BodyPartsRuntime.maskFor(bob) == (BodyParts.HEAD | BodyParts.RIGHT_LEG));

        assertTrue(bp.run("say /bodyparts reset Bob").contains("[chat] [Części ciała] Zresetowano: Bob"));
        // A named reset also takes the carried part items out of the inventory.
        assertEquals(List.of("Nożyczki tnące"), names());
        bp.await("reset reaches the poll", () -> BodyPartsRuntime.maskFor(bob) == 0);
        assertEquals("", section("Bob"));
    }

    @Test @Order(3)
    void carriedPartsComeBackUntilDroppedThenLieWhereDropped() throws Exception {
        hold("Nożyczki tnące");
        use("Bob", 1.0, 0.2);
        int s = slot("Lewa ręka: Bob");
        // Emptying the slot directly, with no screen open, stands for losing the item; the next
        // tick's guard puts it back.
        inv().method_5447(s, class_1799.field_8037);
        bp.run("tick");
        assertTrue(names().contains("Lewa ręka: Bob"), "the guard puts it back");

        // Q: BodyPartsDropMixin calls onDrop at the head of the drop, then the drop empties the slot
        hold("Lewa ręka: Bob");
        BodyPartItems.onDrop(mc);
        mc.field_1724.method_7290(false);
        bp.run("tick", "tick", "tick");
        assertFalse(names().contains("Lewa ręka: Bob"));
        // The dropped part is recorded with its coordinates.
        awaitSection("Bob", "{\"part\":\"LEFT_ARM\",\"x\":0.5,\"y\":64.0,\"z\":0.5}");

        // taken out of the inventory while a screen is open: no longer guarded
        hold("Nożyczki tnące");
        use("Bob", 1.0, -0.2);
        // With a screen open, taking the item out counts as deliberate, and the guard does not
        // restore it once the screen closes.
        mc.method_1507(new class_408(""));
        inv().method_5447(slot("Prawa ręka: Bob"), class_1799.field_8037);
        bp.run("tick");
        mc.method_1507(null);
        bp.run("tick");
        assertFalse(names().contains("Prawa ręka: Bob"));
        // Both arms belong to Bob, so the reset counts one target.
        assertTrue(resetAll().contains("(1 celów)"));
    }

    @Test @Order(4)
    void aHeldPartIsTransplantedOnlyWhereThatPartIsMissing() throws Exception {
        hold("Nożyczki tnące");
        use("Bob", 1.0, 0.2);
        // Cuts the left arms of Bob and Carl; the second cut gives the "Lewa ręka: Carl" item used
        // below.
        use("Carl", 1.0, 0.2);
        hold("Lewa ręka: Bob");
        bp.run("player Dawid 4.5 64 4.5");
        // The transplant is refused because Dawid's left arm is still there.
        assertEquals(class_1269.field_5811, use("Dawid", 1.0, 0.2), "Dawid has his left arm");
        // A click at 0.1, leg height, still fills Carl's missing left arm, so the held part, not
        // the click height, decides where it goes.
        assertEquals(class_1269.field_5814, use("Carl", 0.1, 0));
        assertFalse(names().contains("Lewa ręka: Bob"));
        awaitSection("Carl", "{\"part\":\"LEFT_ARM\",\"source\":\"" + bob + "\"");
        bp.await("the transplant reaches the poll", () -> BodyPartsRuntime.transplantMaskFor(carl) == BodyParts.LEFT_ARM);
        assertEquals(bob, BodyPartsRuntime.sourceFor(carl, BodyParts.LEFT_ARM));
        assertFalse(section("Bob").contains("\"part\""), "Bob's arm no longer lies or is held anywhere");
        hold("Lewa ręka: Carl");
        // Carl's transplanted arm counts as present, so his own cut arm cannot be put back.
        assertEquals(class_1269.field_5811, use("Carl", 1.0, 0.2), "Carl has an arm again");
        resetAll();
    }

    @Test @Order(5)
    void aResetByAnyAdminHealsTheCutsOfEveryGame() throws Exception {
        // Drugi's game cut Bob's head (and has quit since); I cut Carl's arm
        String drugi = "{\"seen\":" + resets() + ",\"" + bob + "\":{\"nick\":\"Bob\",\"cut\":[\"HEAD\"],\"items\":[]}}";
        bp.sync("Drugi", "bodyparts", drugi);
        hold("Nożyczki tnące");
        use("Carl", 1.0, 0.2);
        bp.await("Drugi's cut in my game", () -> BodyPartsRuntime.maskFor(bob) == BodyParts.HEAD);
        assertTrue(bp.run("say /bodyparts reset Bob").contains("[chat] [Części ciała] Zresetowano: Bob"));
        use("Bob", 1.0, 0.2);
        awaitSection("Bob", "\"cut\":[\"LEFT_ARM\"]");
        int n = resets();
        // Waits until this game's "seen" counter equals the number of resets the backend keeps.
        bp.await("my game took the reset in", () -> BodyPartsState.toJson().get("seen").getAsInt() == n);
        assertEquals(BodyParts.LEFT_ARM, BodyPartsState.maskOf(bob), "my own reset leaves my later cut");
        bp.sync("Drugi", "bodyparts", drugi);
        // This upload's "seen" is now below the reset count, so the head cut it carries stays
        // dropped.
        assertFalse(section("Bob").contains("HEAD"), "an upload from before the reset stays healed");

        // the other admin resets everyone: my cuts leave my table and inventory, and my later upload leaves them out
        assertEquals(200, bp.post("/bodyparts.php?uuid=" + TestWorld.uuid("Drugi") + "&nick=Drugi", "{\"reset\":\"*\"}"));
        bp.await("others' reset in my game", () -> BodyPartsState.maskOf(carl) == 0 && BodyPartsState.maskOf(bob) == 0);
        assertEquals(List.of("Nożyczki tnące"), names());
        use("Dawid", 1.0, 0.2);
        awaitSection("Dawid", "LEFT_ARM");
        // The new cut on Dawid is uploaded, but the earlier cuts on Bob and Carl do not come back.
        assertEquals("", section("Bob") + section("Carl"));
        resetAll();
    }

    @Test @Order(6)
    void myMovementEyeAndCameraFollowWhatOthersCutFromMe() throws Exception {
        bp.run("player Drugi 3.5 64 0.5");
        // Drugi's upload marks Admin's left leg, right leg and head as cut, with the head held by
        // Drugi and the right leg replaced by Bob's.
        bp.sync("Drugi", "bodyparts", "{\"seen\":" + resets() + ",\"" + admin + "\":{\"nick\":\"Admin\",\"cut\":[\"LEFT_LEG\",\"RIGHT_LEG\",\"HEAD\"],"
                + "\"items\":[{\"part\":\"HEAD\",\"holder\":\"" + TestWorld.uuid("Drugi") + "\"},{\"part\":\"RIGHT_LEG\",\"source\":\"" + bob + "\"}]}}");
        // The local mask is the cut bits minus the transplanted ones: left leg, right leg and head
        // minus the right leg leaves left leg and head.
        bp.await("cut minus transplanted", () -> BodyPartsRuntime.localMask() == (BodyParts.LEFT_LEG | BodyParts.HEAD));
        // the movement mixin: no travel with the head gone; the eye mixin: lowered only with both legs gone
        assertTrue(BodyParts.has(BodyPartsRuntime.localMask(), BodyParts.HEAD));
        // Only one leg counts as cut, so the two-legs eye rule does not apply.
        assertEquals(1, BodyParts.legsCut(BodyPartsRuntime.localMask()));
        // the camera mixin: at the hand of whoever holds my head
        BodyPartsRuntime.Item head = BodyPartsRuntime.headItem(admin);
        class_243 hand = BodyPartsWorldRenderer.handPos(mc.field_1687.method_18470(head.holder), 1f);
        // With Drugi at 3.5, 64, 0.5 and a partial tick of 1, the hand is at x − 0.35, y + 0.75, z
        // + 0.25.
        assertEquals(new class_243(3.5 - 0.35, 64.75, 0.5 + 0.25), hand);
        assertFalse(bp.run("world").contains("! "));
        // An empty section from Drugi removes everything the earlier upload brought in.
        bp.sync("Drugi", "bodyparts", "{}");
        bp.await("others' reset", () -> !BodyPartsRuntime.isAnyActive());
    }

    @Test @Order(7)
    void leavingAndJoiningStartClean() throws Exception {
        hold("Nożyczki tnące");
        use("Bob", 1.0, 0.2);
        awaitSection("Bob", "LEFT_ARM");
        bp.run("leave");
        // Leaving removes this game's own table from the backend.
        bp.await("own table cleared", () -> { try { return section("Bob").isEmpty(); } catch (Exception e) { return false; } });
        bp.run("join mc.example Admin");
        assertTrue(names().isEmpty());
        // Nothing is left to clear after rejoining, so clear reports 0.
        assertEquals(0, BodyPartsState.clear());
        bp.await("the poll after joining", () -> BodyPartsRuntime.maskFor(bob) == 0);
    }
}
