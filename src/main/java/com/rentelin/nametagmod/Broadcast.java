package com.rentelin.nametagmod;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_5250;

/** Komunikaty administracji (broadcast) na czacie i na HUD. */
public final class Broadcast {
    private Broadcast() {}

    /** Rysuje aktywny broadcast na HUD. */
    public static void renderHud(class_332 context) {}

    /** Pokazuje broadcast; wolane z watku HTTP. */
    public static void deliver(String text, String mode) {}

    /** Swiezy prefiks "Extreme Plus" do komunikatow na czacie. */
    public static class_5250 epGradient() {
        return class_2561.method_43470("Extreme Plus");
    }
}
