package com.rentelin.ep.modules.spectator;

/** Rysowanie postawionych kamer w swiecie. */
public final class CameraWorldRenderer {
    private CameraWorldRenderer() {}

    public static void register() {}
}
