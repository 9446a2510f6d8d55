package com.rentelin.ep.modules.blockswitch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2561;

/** Mapy zamiennikow (blok -> blok, przedmiot -> przedmiot i jego nazwa); czytane tez z watkow budowania chunkow. */
public final class BlockSwitchState {
    private static final Map<class_2248, class_2248> BLOCKS = new ConcurrentHashMap<>();
    private static final Map<class_1792, class_1792> ITEMS = new ConcurrentHashMap<>();
    private static final Map<class_1792, class_2561> NAMES = new ConcurrentHashMap<>();

    private BlockSwitchState() {}

    public static boolean active() { return !BLOCKS.isEmpty() || !ITEMS.isEmpty(); }

    public static class_2248 getReplacement(class_2248 base) { return base == null ? null : BLOCKS.get(base); }

    public static class_1792 getReplacementItem(class_1792 base) { return base == null ? null : ITEMS.get(base); }

    public static class_2561 getReplacementItemName(class_1799 stack) {
        if (stack == null) return null;
        class_1792 item = stack.method_7909();
        return item == null ? null : NAMES.get(item);
    }

    public static void put(class_2248 base, class_2248 repl) { BLOCKS.put(base, repl); }

    public static void putItem(class_1792 base, class_1792 repl, class_2561 name) {
        ITEMS.put(base, repl);
        if (name != null) NAMES.put(base, name);
    }

    public static void clear() { BLOCKS.clear(); ITEMS.clear(); NAMES.clear(); }
}
