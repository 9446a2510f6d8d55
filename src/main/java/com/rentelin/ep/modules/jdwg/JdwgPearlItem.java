/*
 * Keeps one marked pearl stack in the local player's inventory while the persisted pearl flag is
 * on. enable turns the flag on and gives a stack; tick, run each client tick, refills a missing
 * stack into a free slot when no screen is open, but turns the feature off when the stack vanishes
 * while a screen is open after it had been present. Stacks are recognised only by the custom-data
 * marker, so isHeldPearl, slotOf and reset all share tagOf. The present flag carries between ticks
 * whether a pearl had been seen.
 */
package com.rentelin.ep.modules.jdwg;

import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * J.D.W.G. — magiczna perła w ekwipunku: wydawanie, pilnowanie obecności i usuwanie.
 * Perła jest rozpoznawana po znaczniku w custom_data.
 */
public final class JdwgPearlItem {

    private JdwgPearlItem() {}

    private static final String MARKER = "ep_jdwg_pearl";
    /**
     * True once a marked stack has been seen or given; separates losing an owned pearl from never
     * having had one.
     */
    private static boolean present = false;

    public static void enable() {
        JdwgConfig.pearlActive = true;
        // The flag is saved before giving, so if give returns early tick still supplies the stack
        // later.
        JdwgConfig.saveAsync();
        give();
    }

    private static void give() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        class_1661 inv = mc.field_1724.method_31548();

        if (slotOf(inv) >= 0) {      // nie dokładaj drugiej perły
            present = true;
            return;
        }
        // Negative means no free slot; nothing is given now, and tick retries while the flag stays
        // on.
        int free = inv.method_7376();
        if (free < 0) return;
        inv.method_5447(free, makeStack());
        present = true;
    }

    public static void tick(class_310 mc) {
        if (!JdwgConfig.pearlActive || mc.field_1724 == null) return;
        class_1661 inv = mc.field_1724.method_31548();

        int s = slotOf(inv);
        // Any inventory slot counts, not only the hand.
        if (s >= 0) {
            present = true;
            return;
        }

        // Brak perły przy otwartym ekranie po wcześniejszym jej posiadaniu = utrata, perła zostaje wyłączona.
        // Bez otwartego ekranu perła jest dokładana do wolnego slotu.
        if (mc.field_1755 != null) {
            // Without an earlier present, an open screen just waits and nothing is turned off.
            if (present) {
                JdwgConfig.pearlActive = false;
                JdwgConfig.saveAsync();
                present = false;
            }
        } else {
            // Refill ignores present, so a pearl dropped with no screen open reappears on the next
            // tick.
            int free = inv.method_7376();
            if (free >= 0) {
                inv.method_5447(free, makeStack());
                present = true;
            }
        }
    }

    public static boolean isHeldPearl() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;
        // Only this one stack is checked, so a pearl elsewhere in the inventory does not count as
        // held.
        return tagOf(mc.field_1724.method_6047()) != null;
    }

    public static void reset() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            class_1661 inv = mc.field_1724.method_31548();
            // Clears every marked stack, not only the first one.
            for (int i = 0; i < inv.method_5439(); i++) {
                if (tagOf(inv.method_5438(i)) != null) inv.method_5447(i, class_1799.field_8037);
            }
        }
        present = false;
        // Clearing both present and the flag stops tick from refilling the pearl.
        JdwgConfig.pearlActive = false;
        JdwgConfig.saveAsync();
    }

    /** Perła kresu z nazwą i znacznikiem w custom_data. */
    private static class_1799 makeStack() {
        class_1799 s = new class_1799(class_1802.field_8634);
        s.method_57379(class_9334.field_49631, class_2561.method_43470("Magiczna Perła")
                .method_27692(class_124.field_1076)
                .method_27694(st -> st.method_10978(false)));
        class_2487 t = new class_2487();
        // The value "1" is non-empty, which tagOf requires; a marker with an empty value counts as
        // absent.
        t.method_10582(MARKER, "1");
        s.method_57379(class_9334.field_49628, class_9279.method_57456(t));
        return s;
    }

    private static String tagOf(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        class_9279 cd = stack.method_58694(class_9334.field_49628);
        if (cd == null) return null;
        class_2487 t = cd.method_57461();
        // Missing key and empty value both end as null, so only a non-empty marker identifies a
        // pearl.
        String v = t.method_10545(MARKER) ? t.method_68564(MARKER, "") : null;
        return (v != null && !v.isEmpty()) ? v : null;
    }

    /**
     * First slot index holding a marked stack, or -1; give and tick use it to avoid adding a
     * second pearl.
     */
    private static int slotOf(class_1661 inv) {
        for (int i = 0; i < inv.method_5439(); i++) {
            if (tagOf(inv.method_5438(i)) != null) return i;
        }
        return -1;
    }
}
