/*
 * Keeps all camera-mode state in static fields: the placed cameras with their running numbers, the
 * active flag, and per-slot arrays for the stacks saved from hotbar slots 7 and 8 and for the
 * slots the player dismissed. activate clears the dismissals and calls ensureItems, which swaps
 * the real stacks in those slots for the virtual camera and monitor items and keeps the originals
 * in savedReal. deactivate puts them back through restoreAll, and dismissSlot does the same for
 * one slot while stopping ensureItems from refilling it. handleRightClick acts on the held virtual
 * item: with the camera it removes the camera nearest the look ray or places a new one at the eye,
 * and with the monitor it opens CameraMonitorScreen.
 */
package com.rentelin.ep.modules.spectator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_9334;

/**
 * Zarzadza dwoma wirtualnymi przedmiotami (sloty hotbara 7 i 8):
 *
 *  Slot 8 = Kamera:    PPM -> postaw / usun kamere
 *  Slot 9 = Monitorek: PPM -> otworz ekran monitora kamer
 *
 * Aktywacja: activate() -> wlacza oba itemy
 * Dezaktywacja: deactivate() -> przywraca poprzednie itemy
 *
 * Stan (raw/dismissed) przechowywany globalnie - sloty sa zarezerwowane dla itemow kamer.
 * Wyrzucenie itema kamery (Q) przywraca oryginalny przedmiot do slota i
 * wylacza wirtualny item dla tego slota do ponownej aktywacji lub dezaktywacji trybu.
 */
public class CameraManager {

    /**
     * Zero-based slot indexes into savedReal and dismissed. Texts shown to the player add one, so
     * these appear as slots 8 and 9.
     */
    public static final int MAX_CAMS     = 9;
    public static final int CAMERA_SLOT  = 7;
    public static final int MONITOR_SLOT = 8;

    // ── Stan ─────────────────────────────────────────────────────────────────

    private static final List<PlacedCamera> cameras = new ArrayList<>();
    /**
     * Number given by addCamera. Numbers of removed cameras are not reused until clear resets this
     * to 1: after placing 1, 2 and 3 and removing 2, the next camera is 4.
     */
    private static int nextIndex = 1;
    private static boolean active = false;

    // Surowe itemy z ekwipunku zapisane przed aktywacja
    private static final class_1799[] savedReal = new class_1799[9];
    //   [7] = surowy item w slocie 8 (Kamera)
    //   [8] = surowy item w slocie 9 (Monitorek)

    // Sloty, z ktorych gracz wyrzucil wirtualny item
    private static final boolean[] dismissed = new boolean[9];

    // ── Aktywacja --------------------------------------------------------------

    public static boolean isActive() { return active; }

    /** True dla obu wirtualnych itemow (Kamera i Monitorek). */
    public static boolean isVirtualItem(class_1799 s) {
        return isCameraItem(s) || isMonitorItem(s);
    }

    public static void activate(class_310 client) {
        active = true;
        // Jesli gracz wczesniej wyrzucil wirtualny item (Q),
        // ponowne wlaczenie trybu da mu go znowu.
        for (int i = 0; i < dismissed.length; i++) dismissed[i] = false;
        // A slot that already holds its own virtual item is left alone by ensureSlot, so calling
        // activate again while active does not overwrite savedReal.
        ensureItems(client);
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470(
                "Aktywowano tryb kamer. Slot 8: Kamera (PPM: postaw/usun) | "
              + "Slot 9: Monitorek (PPM: otworz ekran). "
              + "Wyrzuc (Q) by usunac wirtualny item."
            ).method_27692(class_124.field_1060), false);
        }
    }

    public static void deactivate(class_310 client) {
        active = false;
        restoreAll(client);
        if (client.field_1724 != null) {
            client.field_1724.method_7353(
                class_2561.method_43470("Tryb kamer wylaczony.").method_27692(class_124.field_1080), false);
        }
    }

    /**
     * Puts both slots back when a player exists, then forgets every saved stack and dismissal in
     * either case; without a player the saved originals are simply dropped.
     */
    private static void restoreAll(class_310 client) {
        if (client.field_1724 != null) {
            class_1661 inv = client.field_1724.method_31548();
            restoreSlot(inv, CAMERA_SLOT);
            restoreSlot(inv, MONITOR_SLOT);
        }
        for (int i = 0; i < savedReal.length; i++) {
            savedReal[i]     = null;
            dismissed[i]     = false; // nie blokuj na przyszlosc
        }
    }

    private static void restoreSlot(class_1661 inv, int slot) {
        // Only a slot still holding a virtual item is overwritten. If the player put something
        // else there, that stack stays and the saved one is discarded by restoreAll. With nothing
        // saved, the slot gets class_1799.field_8037.
        if (isVirtualItem(inv.method_5438(slot))) {
            inv.method_5447(slot, savedReal[slot] != null ? savedReal[slot] : class_1799.field_8037);
        }
    }

    // ── Eliminacja itemu --------------------------------------------------------

    /**
     * Wywolane gdy gracz wyrzuci wirtualny item ze slota.
     * Przywraca oryginalny przedmiot i blokuje ponowne wlaczenie.
     */
    public static void dismissSlot(class_310 client, int slot) {
        // Any index from 0 to 8 passes the bounds check, but only a slot holding a virtual item
        // goes further. Slots other than 7 and 8 have nothing in savedReal, so they receive
        // class_1799.field_8037.
        if (client.field_1724 == null || slot < 0 || slot >= dismissed.length) return;
        class_1661 inv = client.field_1724.method_31548();

        // Zabezpieczenie: tylko wirtualny item moze byc "dismissed"
        if (!isVirtualItem(inv.method_5438(slot))) return;

        // The mark makes ensureSlot skip this slot until activate or restoreAll clears it.
        // savedReal is emptied because its stack is back in the slot.
        dismissed[slot] = true;
        inv.method_5447(slot, savedReal[slot] != null ? savedReal[slot] : class_1799.field_8037);
        savedReal[slot] = null;

        client.field_1724.method_7353(
            class_2561.method_43470("Usunieto wirtualny przedmiot ze slota " + (slot + 1) + ".")
                .method_27692(class_124.field_1080), true);
    }

    // ── Listy kamer -----------------------------------------------------------

    public static List<PlacedCamera> getCameras() { return Collections.unmodifiableList(cameras); }
    public static int count() { return cameras.size(); }
    public static boolean canAdd() { return cameras.size() < MAX_CAMS; }

    public static PlacedCamera addCamera(class_243 pos, float yaw, float pitch) {
        if (!canAdd()) return null;
        PlacedCamera cam = new PlacedCamera(nextIndex++, pos, yaw, pitch);
        cameras.add(cam);
        return cam;
    }

    public static PlacedCamera addCameraWithIndex(int origIndex, class_243 pos, float yaw, float pitch) {
        if (!canAdd()) return null;
        PlacedCamera cam = new PlacedCamera(origIndex, pos, yaw, pitch);
        cameras.add(cam);
        // Keeps the stored number and lifts nextIndex past it. After clear, loading numbers 2 and
        // 7 leaves the next hand-placed camera as 8. Numbers are not checked for duplicates.
        if (origIndex >= nextIndex) nextIndex = origIndex + 1;
        return cam;
    }

    /** Usuwa kamere najbardziej "przecieta" przez promien gracza. */
    public static PlacedCamera removeNearestToRay(class_243 eyePos, class_243 lookVec, double maxReach) {
        // A camera is considered only when t, from method_1026 of toCam and lookVec, lies between
        // 0 and maxReach, and dist, from the camera to the ray point at t, is under 1.0. The
        // smallest dist wins, and the earlier camera wins a tie. With a camera at dist 0.4 and
        // another at 0.7 the first is removed, while one at 1.2 is never taken. At most one camera
        // is removed per call.
        PlacedCamera best = null;
        double bestDst = Double.MAX_VALUE;
        for (PlacedCamera cam : cameras) {
            class_243 toCam = cam.pos.method_1020(eyePos);
            double t = toCam.method_1026(lookVec);
            if (t < 0 || t > maxReach) continue;
            class_243 closest = eyePos.method_1019(lookVec.method_1021(t));
            double dist = cam.pos.method_1022(closest);
            if (dist < 1.0 && dist < bestDst) { bestDst = dist; best = cam; }
        }
        if (best != null) cameras.remove(best);
        return best;
    }

    /**
     * CameraPresetManager.load calls this before re-adding cameras with their stored numbers.
     */
    public static void clear() { cameras.clear(); nextIndex = 1; }

    // ── Fabryki itemow ------------------------------------------------------

    public static class_1799 makeCameraItem() {
        // isCameraItem matches on the name set here. The identifier in the spectatorhands
        // namespace is not read by any check in this class.
        class_1799 s = new class_1799(class_1802.field_27070);
        // Bez italic - wylacza domyslne pochylanie nazwy itemu
        s.method_57379(class_9334.field_49631, class_2561.method_43470("Kamera")
            .method_27695(class_124.field_1075, class_124.field_1067)
            .method_27694(style -> style.method_10978(false)));
        s.method_57379(class_9334.field_54199,
                class_2960.method_60655("spectatorhands", "camera"));
        return s;
    }

    public static class_1799 makeMonitorItem() {
        class_1799 s = new class_1799(class_1802.field_8557);
        s.method_57379(class_9334.field_49631, class_2561.method_43470("Monitorek")
            .method_27695(class_124.field_1060, class_124.field_1067)
            .method_27694(style -> style.method_10978(false)));
        s.method_57379(class_9334.field_54199,
                class_2960.method_60655("spectatorhands", "monitor"));
        return s;
    }

    public static boolean isCameraItem(class_1799 stack) {
        // Matches when method_7960 is false, the item is field_27070 and the name contains
        // "Kamera", so any such stack carrying that text counts as the virtual camera.
        if (stack.method_7960() || stack.method_7909() != class_1802.field_27070) return false;
        class_2561 name = stack.method_58694(class_9334.field_49631);
        return name != null && name.getString().contains("Kamera");
    }

    public static boolean isMonitorItem(class_1799 stack) {
        if (stack.method_7960() || stack.method_7909() != class_1802.field_8557) return false;
        class_2561 name = stack.method_58694(class_9334.field_49631);
        return name != null && name.getString().contains("Monitorek");
    }

    // ── Slotowanie ---------------------------------------------------------

    /** Uzupelnia sloty hotbara wirtualnymi itemami (pomija wyrzucone). */
    public static void ensureItems(class_310 client) {
        if (client.field_1724 == null) return;
        class_1661 inv = client.field_1724.method_31548();
        ensureSlot(inv, CAMERA_SLOT,  true);
        ensureSlot(inv, MONITOR_SLOT, false);
    }

    private static void ensureSlot(class_1661 inv, int slot, boolean camera) {
        // A dismissed slot is left untouched. Any other stack that is not this slot's own item, an
        // empty one included, goes through method_7972 into savedReal and is replaced. Each such
        // call overwrites what was saved before.
        if (dismissed[slot]) return;
        class_1799 cur = inv.method_5438(slot);
        boolean isOurs = camera ? isCameraItem(cur) : isMonitorItem(cur);
        if (!isOurs) {
            savedReal[slot] = cur.method_7972();
            inv.method_5447(slot, camera ? makeCameraItem() : makeMonitorItem());
        }
    }

    // ── Prawy przycisk ------------------------------------------------------------

    public static void handleRightClick(class_310 client) {
        if (client.field_1724 == null) return;
        class_1799 held = client.field_1724.method_6047();

        // Removal is tried first, so a camera hit within reach 8.0 is removed even when the list
        // is full. Only a miss places a new camera at the eye with the player's current angles, or
        // reports the limit.
        if (isCameraItem(held)) {
            // Postaw lub usun kamere
            class_243 eye = client.field_1724.method_33571();
            class_243 lookVec = class_243.method_1030(client.field_1724.method_36455(), client.field_1724.method_36454());
            PlacedCamera removed = removeNearestToRay(eye, lookVec, 8.0);
            if (removed != null) {
                client.field_1724.method_7353(
                    class_2561.method_43470("Usunieto CAM " + removed.index).method_27692(class_124.field_1054), true);
            } else if (canAdd()) {
                PlacedCamera placed = addCamera(eye, client.field_1724.method_36454(), client.field_1724.method_36455());
                if (placed != null) {
                    client.field_1724.method_7353(
                        class_2561.method_43470("Postawiono CAM " + placed.index + " (" + count() + "/" + MAX_CAMS + ")")
                            .method_27692(class_124.field_1060), true);
                }
            } else {
                client.field_1724.method_7353(
                    class_2561.method_43470("Maksymalna liczba kamer to " + MAX_CAMS + "!")
                        .method_27692(class_124.field_1061), true);
            }

        } else if (isMonitorItem(held)) {
            // Otworz ekran monitora
            client.method_1507(new CameraMonitorScreen());
        }
    }
}
