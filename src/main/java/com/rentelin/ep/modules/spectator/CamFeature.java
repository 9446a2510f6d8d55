/*
 * Holds one static camera lock on another player plus two flags, shared by every method and read
 * from outside through the getters. setCam locks a player by name, and toggle pauses or resumes
 * the lock or locks the nearest player. cyclePlayer steps through the other players sorted by
 * name. tick has to be called repeatedly so that a locked player for whom method_31481 is true
 * gets replaced, or the lock is dropped. Each state change is reported to the local player through
 * a message.
 */
package com.rentelin.ep.modules.spectator;

import java.util.Comparator;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_742;

/** Kamera 1-osobowa (SpectHand). Blokada/cykl/overlay. */
public class CamFeature {

    /**
     * A non-null lock with watchingLocked false is a paused lock: it is kept, but isWatchingLocked
     * reports false.
     */
    private static class_742 lockedPlayer  = null;
    private static boolean   watchingLocked = false;
    private static boolean   showNickOverlay = true;

    /** /vcam <nick>  lub  /vcam off */
    public static void setCam(class_310 client, String nick) {
        if (client.field_1687 == null || client.field_1724 == null) return;
        // Case-insensitive, so OFF or Reset also clear the lock, with a message.
        if (nick.equalsIgnoreCase("off") || nick.equalsIgnoreCase("reset")) {
            reset(client, true);
            return;
        }
        // The name match ignores case and skips the local player; with two matches, the first in
        // the world's player list wins.
        class_742 target = findPlayer(client, nick);
        if (target == null) {
            client.field_1724.method_7353(class_2561.method_43470(
                "SpectHand: nie znaleziono gracza \"" + nick + "\"").method_27692(class_124.field_1061), true);
            return;
        }
        lockedPlayer   = target;
        watchingLocked = true;
        client.field_1724.method_7353(class_2561.method_43470(
                "SpectHand -> " + target.method_7334().getName() + "  [X - przelacz | /vcam off - reset]")
            .method_27692(class_124.field_1060), true);
    }

    /** X: przelacz obserwacje zablokowanego gracza; bez celu zablokuj najblizszego. */
    public static void toggle(class_310 client) {
        if (client.field_1724 == null) return;
        if (lockedPlayer == null) {
            startWatchingNearest(client);
            return;
        }
        // A target that method_31481 flags is dropped rather than toggled.
        if (lockedPlayer.method_31481()) {
            reset(client, true);
            return;
        }
        watchingLocked = !watchingLocked;
    }

    private static void startWatchingNearest(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) return;
        class_742 nearest = null;
        // Compares squared distances, which order the same as real ones; the strict less-than
        // keeps the earlier player on a tie.
        for (class_742 p : client.field_1687.method_18456()) {
            if (p == client.field_1724 || p.method_31481()) continue;
            if (nearest == null
                    || p.method_5858(client.field_1724) < nearest.method_5858(client.field_1724)) {
                nearest = p;
            }
        }
        if (nearest == null) {
            client.field_1724.method_7353(class_2561.method_43470(
                "SpectHand: brak innych graczy.").method_27692(class_124.field_1061), true);
            return;
        }
        lockedPlayer   = nearest;
        watchingLocked = true;
        client.field_1724.method_7353(class_2561.method_43470(
                "SpectHand -> " + nearest.method_7334().getName() + "  [X - przelacz | /vcam off - reset]")
            .method_27692(class_124.field_1060), true);
    }

    public static void tick(class_310 client) {
        if (lockedPlayer == null) return;
        // Losing the world drops the lock with a message.
        if (client.field_1687 == null) { reset(client, true); return; }
        if (!lockedPlayer.method_31481()) return;

        // A paused lock on a flagged player is dropped silently, without picking a successor.
        if (!watchingLocked) {
            lockedPlayer = null;
            return;
        }

        String oldName = lockedPlayer.method_7334().getName();
        // The successor is the alphabetically first other unflagged player, not the name after the
        // old one, so the message always shows position 1.
        List<class_742> others = client.field_1687.method_18456().stream()
                .filter(p -> p != client.field_1724 && !p.method_31481())
                .sorted(Comparator.comparing(p -> p.method_7334().getName()))
                .toList();

        if (!others.isEmpty()) {
            class_742 next = others.get(0);
            lockedPlayer   = next;
            watchingLocked = true;
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470(
                        "SpectHand: " + oldName + " odlaczyl sie -> " + next.method_7334().getName()
                        + " [1/" + others.size() + "]")
                    .method_27692(class_124.field_1054), true);
            }
        } else {
            reset(client, true);
        }
    }

    public static void reset(class_310 client, boolean notify) {
        lockedPlayer   = null;
        watchingLocked = false;
        if (client.field_1724 != null && notify) {
            client.field_1724.method_7353(class_2561.method_43470(
                "SpectHand: kamera zresetowana.").method_27692(class_124.field_1054), true);
        }
    }

    /**
     * True only when a target is set and the lock is not paused.
     */
    public static boolean       isWatchingLocked() { return lockedPlayer != null && watchingLocked; }
    public static class_742     getLockedPlayer()  { return lockedPlayer; }

    public static void toggleNickOverlay(class_310 client) {
        showNickOverlay = !showNickOverlay;
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470(
                    showNickOverlay ? "SpectHand: podpis WL." : "SpectHand: podpis WYL.")
                .method_27692(showNickOverlay ? class_124.field_1060 : class_124.field_1080), true);
        }
    }
    public static boolean isShowingNick() { return showNickOverlay; }

    public static void cyclePlayer(class_310 client, int direction) {
        if (client.field_1687 == null || client.field_1724 == null) return;
        List<class_742> others = client.field_1687.method_18456().stream()
                .filter(p -> p != client.field_1724 && !p.method_31481())
                .sorted(Comparator.comparing(p -> p.method_7334().getName()))
                .toList();
        if (others.isEmpty()) {
            client.field_1724.method_7353(class_2561.method_43470(
                "SpectHand: brak innych graczy.").method_27692(class_124.field_1061), true);
            return;
        }
        int currentIdx = -1;
        if (lockedPlayer != null) {
            for (int i = 0; i < others.size(); i++) {
                if (others.get(i) == lockedPlayer) { currentIdx = i; break; }
            }
        }
        // Adding the list size keeps the sum non-negative for a step of -1 before the modulo. With
        // three players and the lock at index 2, +1 gives (2+1+3)%3 = 0; at index 0, -1 gives
        // (0-1+3)%3 = 2. With no lock, or a lock missing from the list, a forward step starts at
        // the first name and a backward step at the last.
        int nextIdx = currentIdx == -1 ? (direction > 0 ? 0 : others.size() - 1)
                : (currentIdx + direction + others.size()) % others.size();
        class_742 next = others.get(nextIdx);
        lockedPlayer   = next;
        watchingLocked = true;
        client.field_1724.method_7353(class_2561.method_43470(
                "SpectHand -> " + next.method_7334().getName() + " [" + (nextIdx+1) + "/" + others.size() + "]")
            .method_27692(class_124.field_1060), true);
    }

    /**
     * Reads the world's player list without a null check; setCam checks the world before calling.
     */
    private static class_742 findPlayer(class_310 client, String nick) {
        for (class_742 p : client.field_1687.method_18456()) {
            if (p == client.field_1724) continue;
            if (p.method_7334().getName().equalsIgnoreCase(nick)) return p;
        }
        return null;
    }
}
