/*
 * Drives the spectator features' static state directly, with no server. Each test builds a fresh
 * class_638 world holding only the local class_746 player, puts both on the shared class_310
 * instance, and adds other players with join. Other players are Other instances whose gone flag is
 * what method_31481 reports, and the features skip such players as having left. Assertions read
 * the chat lines the features add to the local player's messages, the cameras and targets they
 * return, and inventory slots. CamFeature, CameraManager and MultiViewRenderer keep state between
 * calls, so reset clears it after every test.
 */
package com.rentelin.ep.modules.spectator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.rentelin.nametagmod.Permissions;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_9779;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The rules under the jobs: target cycling and upkeep, cameras and virtual items, player-view slots, passes. */
class SpectatorRulesTest {
    /**
     * A player whose removal answer a test can flip while it is still listed in world.players; the
     * x given here goes to method_5814 with 64 and 0, and the upkeep test picks the nearest player
     * by this x.
     */
    static final class Other extends class_742 {
        boolean gone;

        Other(class_638 world, String nick, double x) {
            super(world, new GameProfile(UUID.randomUUID(), nick));
            method_5814(x, 64, 0);
        }

        /**
         * Answers with gone instead of the inherited result, so gone = true makes a still-listed
         * player count as removed; the slot test also removes a player from the list outright.
         */
        @Override
        public boolean method_31481() {
            return gone;
        }
    }

    /**
     * One instance for all tests; world() reassigns its world and player fields before each one.
     */
    final class_310 mc = class_310.method_1551();
    class_638 world;
    class_746 me;

    @BeforeEach
    void world() {
        world = new class_638();
        me = new class_746(world, new GameProfile(UUID.randomUUID(), "Me"), new class_634(new class_2535()));
        // The local player is listed with the others, so the features must skip it themselves; the
        // view-slot test checks it never takes a slot.
        world.players.add(me);
        mc.field_1687 = world;
        mc.field_1724 = me;
    }

    @AfterEach
    void reset() {
        // Static state outlives a test and is cleared here: the spectator lock, then camera mode,
        // the placed cameras and the view targets, and finally the server so a later test runs
        // with none set.
        CamFeature.reset(mc, false);
        CameraManager.deactivate(mc);
        CameraManager.clear();
        MultiViewRenderer.clearTargets();
        mc.currentServer = null;
    }

    Other join(String nick, double x) {
        Other o = new Other(world, nick, x);
        world.players.add(o);
        return o;
    }

    String lastMessage() {
        // Text of the newest chat line; fails with an index error if nothing has been sent yet.
        return me.messages.get(me.messages.size() - 1).getString();
    }

    @Test
    void cyclingGoesByNameWrapsBothWaysAndSkipsRemoved() {
        // With only the local player present, cycling just reports that there is nobody else.
        CamFeature.cyclePlayer(mc, +1);
        assertEquals("SpectHand: brak innych graczy.", lastMessage());
        join("Cy", 1);
        Other bo = join("Bo", 2);
        join("Ab", 3);

        // Cycling goes by name, Ab, Bo, Cy, regardless of join order; with no lock, -1 starts from
        // the end, so Cy is 3 of 3.
        CamFeature.cyclePlayer(mc, -1);
        assertEquals("SpectHand -> Cy [3/3]", lastMessage(), "backward with no lock starts at the last");
        // From Cy, +1 wraps to Ab, and -1 from Ab wraps back to Cy.
        CamFeature.cyclePlayer(mc, +1);
        assertEquals("SpectHand -> Ab [1/3]", lastMessage());
        CamFeature.cyclePlayer(mc, -1);
        assertEquals("SpectHand -> Cy [3/3]", lastMessage());
        // With Bo flagged as gone the list is Ab, Cy, so -1 from Cy lands on Ab, shown as 1 of 2.
        bo.gone = true;
        CamFeature.cyclePlayer(mc, -1);
        assertEquals("SpectHand -> Ab [1/2]", lastMessage());
        // Cycling also locks the chosen player and leaves watching on.
        assertTrue(CamFeature.isWatchingLocked());
    }

    @Test
    void upkeepMovesAWatchedLockToTheNextPlayerAndDropsAPausedOne() {
        Other ab = join("Ab", 5), bo = join("Bo", 2), cy = join("Cy", 9);
        // Bo at x 2 is nearer than Ab at 5 or Cy at 9, so toggling with no lock takes Bo.
        CamFeature.toggle(mc);
        assertSame(bo, CamFeature.getLockedPlayer(), "X without a lock takes the nearest");
        bo.gone = true;
        // On tick, a watched lock whose player has gone moves on, here to Ab, and the chat names
        // both the player who left and the new one.
        CamFeature.tick(mc);
        assertSame(ab, CamFeature.getLockedPlayer());
        assertEquals("SpectHand: Bo odlaczyl sie -> Ab [1/2]", lastMessage());

        // A second toggle pauses watching but keeps Ab locked.
        CamFeature.toggle(mc);
        assertFalse(CamFeature.isWatchingLocked(), "X pauses, keeping the lock");
        ab.gone = true;
        int before = me.messages.size();
        // A paused lock whose player has gone is dropped on tick with no new message.
        CamFeature.tick(mc);
        assertNull(CamFeature.getLockedPlayer());
        assertEquals(before, me.messages.size(), "a paused lock is dropped silently");

        // A lock set by nick (given here in lower case) that loses its player is reset with a
        // message, not moved on.
        CamFeature.setCam(mc, "cy");
        cy.gone = true;
        CamFeature.tick(mc);
        assertNull(CamFeature.getLockedPlayer());
        assertEquals("SpectHand: kamera zresetowana.", lastMessage());
    }

    @Test
    void rightClickWithKameraRemovesTheCameraUnderTheRayElsePlacesUpToNine() {
        // Rays start at eye and run along north; each removal below limits reach to 8.0.
        class_243 eye = new class_243(0, 65, 0), north = class_243.method_1030(0, 180);
        CameraManager.addCamera(new class_243(0, 65, 9), 0, 0);      // behind
        CameraManager.addCamera(new class_243(0, 65, -8.5), 0, 0);   // beyond reach
        CameraManager.addCamera(new class_243(1.2, 65, -3), 0, 0);   // off the ray
        PlacedCamera near = CameraManager.addCamera(new class_243(0.4, 65, -5), 0, 0);
        CameraManager.addCamera(new class_243(0.6, 65, -2), 0, 0);
        // Of the cameras ahead of the eye and within reach, the one nearest the ray goes first:
        // 0.4 off beats 0.6 off.
        assertSame(near, CameraManager.removeNearestToRay(eye, north, 8.0));
        // The fifth camera added carries index 5, so numbering starts at 1 in order of adding.
        assertEquals(5, CameraManager.removeNearestToRay(eye, north, 8.0).index, "then the one 0.6 off the ray");
        // The rest are behind the eye, 8.5 ahead beyond the reach of 8, or 1.2 off the ray, so
        // none is removed.
        assertNull(CameraManager.removeNearestToRay(eye, north, 8.0));

        CameraManager.clear();
        CameraManager.activate(mc);
        // Right clicks act as the camera item only while CAMERA_SLOT is selected.
        me.method_31548().selectedSlot = CameraManager.CAMERA_SLOT;
        // Nine clicks with the player moved 3 further along x each time place CAM 1 to 9, filling
        // the limit.
        for (int i = 0; i < 9; i++) {
            me.method_5814(i * 3, 64, 0);
            CameraManager.handleRightClick(mc);
        }
        assertEquals("Postawiono CAM 9 (9/9)", lastMessage());
        me.method_5814(100, 64, 0);
        // A tenth click is refused even far away from the other cameras.
        CameraManager.handleRightClick(mc);
        assertEquals("Maksymalna liczba kamer to 9!", lastMessage());

        CameraManager.clear();
        // A restored index of 7 makes the next added camera 8, so numbering follows the highest
        // index in use.
        CameraManager.addCameraWithIndex(7, eye, 0, 0);
        assertEquals(8, CameraManager.addCamera(eye, 0, 0).index, "numbering continues past a restored index");
    }

    @Test
    void virtualItemsKeepTheRealOnesAndADismissedSlotStaysEmptyUntilReactivated() {
        class_1661 inv = me.method_31548();
        // A real item sits in slot 7 before the virtual items are given out.
        inv.method_5447(7, new class_1799(class_1802.field_8102));
        CameraManager.activate(mc);
        CameraManager.ensureItems(mc);
        inv.method_5447(8, new class_1799(class_1802.field_8600)); // the player puts a stick over Monitorek
        // Deactivation takes back only virtual items: slot 7's item comes back and the stick in
        // slot 8 stays.
        CameraManager.deactivate(mc);
        assertSame(class_1802.field_8102, inv.method_5438(7).method_7909());
        assertSame(class_1802.field_8600, inv.method_5438(8).method_7909(), "a real item there is not overwritten");

        CameraManager.activate(mc);
        // Dismissing slot 8 while a real item is in it leaves that item alone.
        CameraManager.dismissSlot(mc, 8);
        assertSame(class_1802.field_8600, inv.method_5438(8).method_7909());
        // Once dismissed, ensureItems leaves slot 8 without Monitorek; only a new activate gives
        // it back.
        CameraManager.ensureItems(mc);
        assertFalse(CameraManager.isMonitorItem(inv.method_5438(8)), "dismissed");
        CameraManager.activate(mc);
        assertTrue(CameraManager.isMonitorItem(inv.method_5438(8)), "/kamery gives it back");
        assertFalse(CameraManager.isVirtualItem(new class_1799(class_1802.field_27070)), "a plain spyglass is not Kamera");
    }

    @Test
    void playerViewSlotsStayPutAndFillGapsWithoutTheLocalPlayer() {
        List<Other> others = new ArrayList<>();
        // Eleven players named P0 to P10 at x 0 to 10, two more than the nine slots.
        for (int i = 0; i < 11; i++) others.add(join("P" + i, i));
        // The first nine joined fill slots 0 to 8 in order; P9 and P10 wait.
        MultiViewRenderer.updateTargets(mc);
        class_742[] t = MultiViewRenderer.getTargets();
        assertEquals(9, t.length);
        assertSame(others.get(0), t[0]);
        assertSame(others.get(8), t[8]);

        // A player can leave in two ways: flagged as removed (P2) or taken out of the list (P4).
        others.get(2).gone = true;
        world.players.remove(others.get(4));
        // Freed slots 2 and 4 take the waiting P9 and P10 in order, and every other player keeps
        // the slot it had.
        MultiViewRenderer.updateTargets(mc);
        t = MultiViewRenderer.getTargets();
        assertSame(others.get(9), t[2]);
        assertSame(others.get(10), t[4]);
        assertSame(others.get(3), t[3], "others keep their slot");
    }

    /** A renderer that only notes which target was set while it drew. */
    static final class Probe extends class_757 {
        final List<Object> seen = new ArrayList<>();
        final List<Integer> markers = new ArrayList<>();

        Probe() {
            super(class_310.method_1551());
        }

        @Override
        public void method_3188(class_9779 tickCounter) {
            // Records the mini-view target if one is set, otherwise the camera target, so seen
            // lists passes in the order they ran.
            seen.add(MultiViewRenderer.getMiniViewTarget() != null ? MultiViewRenderer.getMiniViewTarget() : MultiViewRenderer.getActiveCameraTarget());
            // Marker count at draw time; the test expects none drawn inside a view.
            markers.add(CameraWorldRenderer.markers().size());
        }
    }

    @Test
    void aTargetIsSetOnlyDuringItsOwnPassAndViewsAreReleasedAfterIdling() {
        Other a = join("A", 1), b = join("B", 2);
        MultiViewRenderer.updateTargets(mc);
        CameraManager.activate(mc);
        PlacedCamera cam = CameraManager.addCamera(new class_243(0, 70, 0), 0, 0);
        // An added camera shows up in the world markers while camera mode is active.
        assertEquals(List.of(cam), CameraWorldRenderer.markers());

        Probe probe = new Probe();
        // One pass per filled mini-view slot, then one per placed camera.
        MultiViewRenderer.renderMiniViews(mc, probe, d -> 1f);
        MultiViewRenderer.renderCameraViews(mc, probe, d -> 1f);
        // Passes ran for A and B, then the camera, and each target was set only during its own
        // pass.
        assertEquals(List.of(a, b, cam), probe.seen);
        assertEquals(List.of(0, 0, 0), probe.markers, "no markers inside a view");
        // Both targets are cleared once the passes end.
        assertNull(MultiViewRenderer.getMiniViewTarget());
        assertNull(MultiViewRenderer.getActiveCameraTarget());
        // Drawn slots 0 and 1 and camera 0 now have textures; slot 2 was never drawn.
        assertNotNull(MultiViewRenderer.getTextureId(1));
        assertNotNull(MultiViewRenderer.getCameraTextureId(0));
        assertNull(MultiViewRenderer.getTextureId(2), "an empty slot has no view");

        b.gone = true;
        Other c = join("C", 3);
        // C takes B's freed slot 1, and that slot's texture is dropped so B's last frame is not
        // shown for C.
        MultiViewRenderer.updateTargets(mc);
        assertSame(c, MultiViewRenderer.getTargets()[1]);
        assertNull(MultiViewRenderer.getTextureId(1), "B's last frame is not shown under C");

        // One tick short of IDLE_RELEASE_TICKS, resetIdle restarts the count, so one more tick
        // leaves slot 0's view in place.
        for (int i = 0; i < MultiViewRenderer.IDLE_RELEASE_TICKS - 1; i++) MultiViewRenderer.tickIdle();
        MultiViewRenderer.resetIdle();
        MultiViewRenderer.tickIdle();
        assertNotNull(MultiViewRenderer.getTextureId(0));
        // A full IDLE_RELEASE_TICKS of idling releases the textures and empties the target slots.
        for (int i = 0; i < MultiViewRenderer.IDLE_RELEASE_TICKS; i++) MultiViewRenderer.tickIdle();
        assertNull(MultiViewRenderer.getTextureId(0));
        assertNull(MultiViewRenderer.getCameraTextureId(0));
        assertNull(MultiViewRenderer.getTargets()[0], "released with the views");

        // Connected to a server while Permissions is still LOADING, no mini-view or camera pass
        // runs and no markers are listed.
        mc.currentServer = new class_642("Serwer", "localhost", class_642.class_8678.field_45610);
        Permissions.state = Permissions.State.LOADING;
        MultiViewRenderer.updateTargets(mc);
        Probe off = new Probe();
        MultiViewRenderer.renderMiniViews(mc, off, d -> 1f);
        MultiViewRenderer.renderCameraViews(mc, off, d -> 1f);
        assertTrue(off.seen.isEmpty(), "no passes without preview rights");
        assertTrue(CameraWorldRenderer.markers().isEmpty());
    }
}
