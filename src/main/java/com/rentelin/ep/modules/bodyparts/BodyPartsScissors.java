package com.rentelin.ep.modules.bodyparts;

import net.minecraft.class_310;

/** Nozyczki tnace z kodem: wydawanie, pilnowanie w EQ i usuwanie. */
public final class BodyPartsScissors {
    private BodyPartsScissors() {}

    public static boolean give(String kod) {
        return false;
    }

    public static void tick(class_310 mc) {
    }

    public static void reset() {
    }
}
