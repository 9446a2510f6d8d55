package com.rentelin.ep.modules.moon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1657;
import net.minecraft.class_2390;
import net.minecraft.class_310;
import net.minecraft.class_638;

/** Szare particle eventu /moon effect wokol wskazanych graczy. */
public final class MoonParticles {
    // szary kurz w kolorze efektu "Moon Woke Up"
    private static final class_2390 GREY = new class_2390(0x8C8C8C, 1.0f);
    /**
     * Particles per target player on each spawning tick; with every second tick, that is 3
     * particles per player every 2 ticks.
     */
    private static final int PER_PLAYER = 3;
    private static int tickCounter = 0;

    private MoonParticles() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(MoonParticles::tick);
    }

    private static void tick(class_310 mc) {
        class_638 level = mc.field_1687;
        // The counter below advances only while the effect is on and a world is loaded.
        if (!MoonState.effectOn || level == null) return;
        // co drugi tik, jak GRANICA w Stream Tweaks
        if (++tickCounter % 2 != 0) return;
        ThreadLocalRandom r = ThreadLocalRandom.current();
        for (class_1657 p : targets(level.method_18456(), MoonState.effectNick)) {
            for (int i = 0; i < PER_PLAYER; i++) {
                // A random point on a circle of radius 0.6 around the player, at a random height
                // in [0, 2) above the feet, drifting up at 0.02.
                double angle = r.nextDouble(2 * Math.PI);
                level.method_8406(GREY, p.method_23317() + 0.6 * Math.cos(angle),
                        p.method_23318() + r.nextDouble(2.0), p.method_23321() + 0.6 * Math.sin(angle), 0, 0.02, 0);
            }
        }
    }

    /** Gracze objeci efektem: pusty nick = wszyscy, inaczej gracz o tym nicku (bez wielkosci liter), jak w MoonEffects. */
    static List<class_1657> targets(List<? extends class_1657> players, String nick) {
        // An empty nick matches every player, and the match ignores case ("Steve" equals "steve").
        // The nick must not be null.
        List<class_1657> out = new ArrayList<>();
        for (class_1657 p : players) {
            if (nick.isEmpty() || p.method_5477().getString().equalsIgnoreCase(nick)) out.add(p);
        }
        return out;
    }
}
