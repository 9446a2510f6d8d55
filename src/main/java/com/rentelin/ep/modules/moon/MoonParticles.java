package com.rentelin.ep.modules.moon;

/** Szare particle eventu /moon effect wokol wskazanych graczy. */
public final class MoonParticles {
    private MoonParticles() {}

    public static void register() {
    }
}
