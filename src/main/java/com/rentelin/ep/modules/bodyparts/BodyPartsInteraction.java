package com.rentelin.ep.modules.bodyparts;

/** Ciecie i przeszczep czesci ciala klikniecim gracza nozyczkami / czescia. */
public final class BodyPartsInteraction {
    private BodyPartsInteraction() {}

    public static void register() {
    }
}
