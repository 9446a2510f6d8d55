package com.rentelin.ep.modules.emote;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_310;

/**
 * Aktywne emotki wszystkich graczy (z synchronizacji), podmieniane cala mapa naraz jak
 * BodyPartsRuntime. Wlasna emotka zawsze z {@link EmoteState}, bez czekania na serwer.
 */
public final class EmoteRuntime {
    /** Czas (ms), w ktorym poza narasta od 0 do pelnego nasilenia. */
    static final long BLEND_MS = 300;

    /** Poza gracza i czas zegara (ms), od kiedy ja widac. */
    private record Rec(int pose, long sinceMs) {}

    /**
     * Replaced whole rather than edited, so a reader sees either the old or the new map.
     */
    private static volatile Map<UUID, Rec> active = new ConcurrentHashMap<>();

    private EmoteRuntime() {}

    /** Podmiana calej mapy (uuid -> poza, 0 = brak); trwajaca poza zachowuje swoj poczatek. */
    public static void setActive(Map<UUID, Integer> poses) {
        Map<UUID, Rec> old = active;
        Map<UUID, Rec> next = new ConcurrentHashMap<>();
        long now = System.currentTimeMillis();
        poses.forEach((id, pose) -> {
            // Zero means no pose, so that player is left out of the map.
            if (pose == 0) return;
            Rec prev = old.get(id);
            // Reusing the old record keeps sinceMs, so an ongoing pose does not restart its blend
            // on every poll.
            next.put(id, prev != null && prev.pose() == pose ? prev : new Rec(pose, now));
        });
        active = next;
    }

    public static void clear() { active = new ConcurrentHashMap<>(); }

    public static boolean isAnyActive() { return !active.isEmpty() || EmoteState.isSitting(); }

    public static int poseFor(UUID id) {
        Rec r = rec(id);
        return r == null ? 0 : r.pose();
    }

    /** Nasilenie pozy 0..1, narasta liniowo przez BLEND_MS od jej poczatku. */
    public static float amountFor(UUID id) {
        Rec r = rec(id);
        if (r == null) return 0f;
        // For example, 150 ms after the start gives 0.5; from 300 ms on it stays 1.
        return Math.min(1f, (System.currentTimeMillis() - r.sinceMs()) / (float) BLEND_MS);
    }

    private static Rec rec(UUID id) {
        if (id == null) return null;
        class_310 mc = class_310.method_1551();
        // The local player always uses EmoteState, so a synced entry for myself is ignored.
        if (mc.field_1724 != null && id.equals(mc.field_1724.method_5667())) {
            return EmoteState.isSitting() ? new Rec(EmoteState.SIT, EmoteState.sinceMs()) : null;
        }
        return active.get(id);
    }
}
