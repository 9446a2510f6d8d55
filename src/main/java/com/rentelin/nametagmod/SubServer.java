package com.rentelin.nametagmod;

/** Podserwer/tryb sieci, na ktorym jest gracz. */
public final class SubServer {
    private SubServer() {}

    public static boolean isRaid() {
        // Always false, with no detection here.
        return false;
    }
}
