package com.rentelin.ep.modules.moon;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/** Registers the custom "Moon Woke Up" effect (broadcast via /moon effect). */
public final class MoonEffects {
    public static final class_2960 ID = class_2960.method_60655("nametagmod", "moon_woke");

    /** Registry holder of the effect; null until register() runs. */
    public static class_6880<class_1291> MOON_WOKE;

    private MoonEffects() {}

    public static void register() {
        // A second call does nothing, so ID is registered only once.
        if (MOON_WOKE != null) return;
        MOON_WOKE = class_2378.method_47985(class_7923.field_41174, ID, new MoonWokeEffect());
    }

    /** Each client tick: keeps the effect on the local player while the broadcast
     *  targets them, and removes it otherwise. */
    public static void registerTick() {
        ClientTickEvents.END_CLIENT_TICK.register(MoonEffects::tick);
    }

    private static void tick(class_310 mc) {
        // Ticks before register() or without a local player do nothing.
        if (MOON_WOKE == null || mc.field_1724 == null) return;
        // The nick is compared ignoring case; an empty effectNick targets every client.
        boolean meTarget = MoonState.effectOn
                && (MoonState.effectNick.isEmpty()
                    || mc.field_1724.method_5477().getString().equalsIgnoreCase(MoonState.effectNick));
        if (meTarget) {
            class_1293 cur = mc.field_1724.method_6112(MOON_WOKE);
            // A new instance with 400 is added only when none exists or method_5584 reads below
            // 60, so the add does not repeat every tick.
            if (cur == null || cur.method_5584() < 60) {
                mc.field_1724.method_6092(new class_1293(MOON_WOKE, 400, 0, false, false, true));
            }
        } else if (mc.field_1724.method_6059(MOON_WOKE)) {
            mc.field_1724.method_6016(MOON_WOKE);
        }
    }
}
