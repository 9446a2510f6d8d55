package com.rentelin.ep.modules.tv;

/** Edytor stawiania TV: cel (ghost) przed graczem i rozmiar ekranu w blokach. */
public final class TvEditor {
    private static volatile boolean active = false;
    private static volatile int size = 4;

    public static volatile boolean hasTarget = false;
    public static volatile double tX, tY, tZ;
    public static volatile float tYaw;

    private TvEditor() {}

    public static boolean isActive() { return active; }

    public static int size() { return size; }
}
