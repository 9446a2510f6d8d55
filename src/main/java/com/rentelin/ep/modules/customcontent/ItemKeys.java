package com.rentelin.ep.modules.customcontent;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9334;

/**
 * Wspólne helpery do wyznaczania klucza definicji itemu dla stacka.
 */
public final class ItemKeys {

    private ItemKeys() {}

    /** True, gdy istnieje jakaś aktywna definicja (własna lub zsynchronizowana). */
    public static boolean anyActive() {
        return !CustomItemState.isEmpty() || !ItemReskinState.isEmpty();
    }

    /**
     * Klucz wyszukiwania definicji dla stacka: zwraca {@code "cmd:<id>"} dla custom-model-data
     * ze znaną definicją, w przeciwnym razie id rejestru itemu (np.
     * {@code "minecraft:diamond_sword"}), lub {@code null}, gdy żadna definicja nie dotyczy tego
     * stacka. Wszelkie wyjątki dają {@code null}.
     */
    public static String lookupKey(class_1799 stack) {
        // A null or empty stack has no key.
        if (stack == null || stack.method_7960()) return null;
        try {
            if (!CustomItemState.isEmpty()) {
                class_9280 cmd = stack.method_58694(class_9334.field_49637);
                // The first string entry with a known definition wins; later entries are not
                // checked.
                if (cmd != null) for (String s : cmd.comp_3356()) {
                    if (s != null && !s.isEmpty() && CustomItemState.has(s)) return CMD_PREFIX + s;
                }
            }
            // With no reskins at all the registry lookup is skipped.
            if (ItemReskinState.isEmpty()) return null;
            class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
            if (id == null) return null;
            String key = id.toString();
            // The registry id is returned only when own or synced definitions contain it.
            return ItemReskinState.get(key) != null ? key : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Prefiks kluczy definicji custom-model-data w lookupKey. */
    public static final String CMD_PREFIX = "cmd:";
}
