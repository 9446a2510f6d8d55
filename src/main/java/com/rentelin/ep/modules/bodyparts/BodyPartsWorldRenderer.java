package com.rentelin.ep.modules.bodyparts;

import net.minecraft.class_1657;
import net.minecraft.class_243;

/** Rysowanie odcietych czesci w swiecie (lezacych i trzymanych w rece). */
public final class BodyPartsWorldRenderer {
    private BodyPartsWorldRenderer() {}

    /** Maska czesci do pokazania przy rysowaniu modelu-podgladu; null poza takim rysowaniem. */
    public static final ThreadLocal<Integer> SHOW_ONLY = new ThreadLocal<>();

    public static class_243 handPos(class_1657 player, float partialTick) {
        return player.method_19538();
    }
}
