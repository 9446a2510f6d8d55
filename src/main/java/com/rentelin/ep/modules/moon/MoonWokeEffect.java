package com.rentelin.ep.modules.moon;

import net.minecraft.class_1291;
import net.minecraft.class_4081;

/** Kosmetyczny efekt klienta "Moon Woke Up" (nametagmod:moon_woke). */
public final class MoonWokeEffect extends class_1291 {
    public MoonWokeEffect() {
        // The colour matches the grey particle dust of the moon event.
        super(class_4081.field_18273, 0x8C8C8C);
    }
}
