package com.rentelin.ep.modules.streamtweaks;

import com.rentelin.nametagmod.Permissions;

import dev.syriria.SyriRiaConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2390;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * GRANICA: okrąg zasięgu ukrywania rysowany lokalnie z cząstek wokół streamerów
 * z włączoną granicą (oraz wokół siebie, jeśli mamy uprawnienie i włączone
 * „Granica widoczna dla mnie”).
 *
 * + KOMUNIKAT po wejściu/wyjściu ze strefy pobliskiego streamera.
 */
public final class StreamTweaksBoundary {

    // czerwony kurz
    private static final class_2390 DUST = new class_2390(0xFF2020, 1.0f);
    /**
     * Rings are drawn on every second client tick only, halving the particle load; zone entry and
     * exit are still checked every tick.
     */
    private static final int PARTICLE_EVERY = 2;

    /** Streamerzy, w których strefie byliśmy w ostatnim tiku (do wykrywania wejścia/wyjścia). */
    private static Set<UUID> insideZones = new HashSet<>();
    /**
     * Only used modulo PARTICLE_EVERY, so wrapping past Integer.MAX_VALUE just shifts the phase of
     * drawing.
     */
    private static int tickCounter = 0;

    private StreamTweaksBoundary() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(StreamTweaksBoundary::tick);
    }

    private static void tick(class_310 mc) {
        if (!StreamTweaksModule.INSTANCE.isEnabled() || mc.field_1687 == null
                || mc.field_1724 == null) {
            // Resetting here means that after the module is re-enabled or the world rejoins, a
            // player already inside a zone gets the "hidden" message again rather than stale
            // state.
            insideZones = new HashSet<>();
            return;
        }
        class_638 level = mc.field_1687;
        tickCounter++;
        // With PARTICLE_EVERY = 2, ticks 2, 4, 6... draw and odd ticks skip.
        boolean drawNow = (tickCounter % PARTICLE_EVERY) == 0;
        SyriRiaConfig c = SyriRiaConfig.get();

        // własny okrąg (tylko streamer/admin)
        if (drawNow && c.hidePlayers && c.hideBoundary && c.boundaryShowSelf
                && c.hideRadius > 0
                && (Permissions.streamer || Permissions.adminAllowed())) {
            spawnRing(level, mc.field_1724.method_23317(), mc.field_1724.method_23318(),
                    mc.field_1724.method_23321(), c.hideRadius);
        }

        Map<UUID, String> nowInside = new HashMap<>();
        UUID myId = mc.field_1724.method_5667();
        // okręgi i strefy wszystkich streamerów z włączoną granicą
        for (Map.Entry<UUID, StreamTweaksRuntime.Rec> e
                : StreamTweaksRuntime.all().entrySet()) {
            StreamTweaksRuntime.Rec rec = e.getValue();
            if (!rec.boundary || rec.radius <= 0) continue;
            UUID id = e.getKey();
            // Our own entry in the runtime map is skipped so our ring is never drawn twice and we
            // never get an entry message for our own zone.
            if (id.equals(myId)) continue; // własny okrąg obsłużony wyżej (boundaryShowSelf)
            class_1657 streamer = findPlayer(level, id);
            if (streamer == null) continue;
            if (drawNow) {
                spawnRing(level, streamer.method_23317(), streamer.method_23318(),
                        streamer.method_23321(), rec.radius);
            }
            double r = rec.radius;
            // Squared distances are compared to avoid a square root; with radius 10, a streamer 9
            // blocks away gives 81 <= 100, so we are inside.
            if (mc.field_1724.method_5858(streamer) <= r * r) {
                // The name is captured now because the streamer may be gone from the world by the
                // next tick.
                nowInside.put(id, streamer.method_5477().getString());
            }
        }
        // komunikaty na czacie po wejściu do strefy / wyjściu ze strefy
        for (Map.Entry<UUID, String> e : nowInside.entrySet()) {
            if (!insideZones.contains(e.getKey())) {
                mc.field_1705.method_1743().method_1812(class_2561
                        .method_43470("● Zostałeś ukryty dla streamera "
                                + e.getValue()).method_27692(class_124.field_1076));
            }
        }
        // Exit is detected against the previous tick's set; a streamer who leaves the world or
        // turns the boundary off also counts as an exit.
        for (UUID id : insideZones) {
            if (!nowInside.containsKey(id)) {
                mc.field_1705.method_1743().method_1812(class_2561
                        .method_43470("● JESTEŚ ZNOWU WIDOCZNY")
                        .method_27692(class_124.field_1060));
            }
        }
        // A fresh copy is stored so nowInside is not shared across ticks.
        insideZones = new HashSet<>(nowInside.keySet());
    }

    private static void spawnRing(class_638 level, double cx, double feetY,
            double cz, double r) {
        // The ring is lifted half a block above the feet so it is not buried in the ground.
        double y = feetY + 0.5;
        // liczba cząstek rośnie z promieniem, ograniczona żeby nie zalać cząstkami
        int n = (int) (r * 12.0);
        if (n < 32) n = 32;
        else if (n > 200) n = 200;
        for (int i = 0; i < n; i++) {
            // Angles are spread evenly over the full circle, so point n would coincide with point
            // 0 and is not drawn.
            double angle = 2.0 * Math.PI * i / n;
            double x = cx + r * Math.cos(angle);
            double z = cz + r * Math.sin(angle);
            // cząstka tylko po stronie klienta
            level.method_8406(DUST, x, y, z, 0, 0, 0);
        }
    }

    private static class_1657 findPlayer(class_638 level, UUID id) {
        for (class_1657 p : level.method_18456()) {
            if (id.equals(p.method_5667())) return p;
        }
        return null;
    }
}
