package com.rentelin.ep.modules.tv;

/** Dzwiek telewizorow: zrodla zadane w danej klatce, reszta jest zatrzymywana. */
public final class TvAudio {
    private static final double RANGE = 30.0;

    private TvAudio() {}

    public static void frameBegin() {
    }

    public static void frameEnd() {
    }

    public static void want(String url, float volume, double x, double y, double z) {
    }

    /** Tlumienie liniowe: 1 przy ekranie, 0 na granicy zasiegu (30 blokow). */
    public static float distanceFactor(double dist) {
        return (float) Math.max(0.0, Math.min(1.0, 1.0 - dist / RANGE));
    }
}
