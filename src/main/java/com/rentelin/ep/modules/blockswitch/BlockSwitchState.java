package com.rentelin.ep.modules.blockswitch;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Zamiany (blok -> blok, z nich przedmiot -> przedmiot i nazwa zamiennika). Czytane tez z watkow
 * budowania chunkow: mapy sa niezmienne i podmieniane w calosci.
 */
public final class BlockSwitchState {
    /**
     * Volatile references to immutable maps let render and chunk threads read without locking.
     * Writers replace a map whole and never modify one in place.
     */
    private static volatile Map<class_2248, class_2248> blocks = Map.of();
    private static volatile Map<class_1792, class_1792> items = Map.of();
    private static volatile Map<class_1792, class_2561> names = Map.of();

    private BlockSwitchState() {}

    /**
     * An empty block map means no switch is active.
     */
    public static boolean active() { return !blocks.isEmpty(); }

    public static class_2248 getReplacement(class_2248 base) { return base == null ? null : blocks.get(base); }

    public static class_1792 getReplacementItem(class_1792 base) { return base == null ? null : items.get(base); }

    /** Nazwa bloku zamiennika (bez wolania method_7964 na podmienianym stacku: tam nie ma ochrony przed rekurencja). */
    public static class_2561 getReplacementItemName(class_1799 stack) {
        return stack == null || stack.method_7909() == null ? null : names.get(stack.method_7909());
    }

    public static Map<class_2248, class_2248> blocks() { return blocks; }

    /** Nowe zamiany; przy zmianie chunki sa przebudowywane (nowe modele bloków). */
    public static synchronized void set(Map<class_2248, class_2248> map) {
        // An unchanged map returns early so repeated polls do not rebuild chunks. Map equality
        // ignores entry order.
        if (map.equals(blocks)) return;
        Map<class_1792, class_1792> newItems = new HashMap<>();
        Map<class_1792, class_2561> newNames = new HashMap<>();
        map.forEach((from, to) -> {
            class_1792 a = from.method_8389(), b = to.method_8389();
            // A pair is skipped when either block has no item or both blocks give the same item.
            // Such blocks are switched only in the world, not in inventories.
            if (a != null && b != null && a != b) {
                newItems.put(a, b);
                newNames.put(a, to.method_9518());
            }
        });
        // The three maps are assigned one after another, not as one atomic step.
        blocks = Collections.unmodifiableMap(new LinkedHashMap<>(map)); // w kolejnosci ustawienia
        items = Map.copyOf(newItems);
        names = Map.copyOf(newNames);
        class_310 mc = class_310.method_1551();
        // The chunk rebuild runs on the client thread and is skipped while field_1769 is null.
        mc.execute(() -> { if (mc.field_1769 != null) mc.field_1769.method_3279(); });
    }
}
