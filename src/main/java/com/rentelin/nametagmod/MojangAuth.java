package com.rentelin.nametagmod;

/** Weryfikacja konta przez Mojang (joinServer) i status premium. */
public final class MojangAuth {
    private MojangAuth() {}

    public static boolean isPremium() {
        return false;
    }

    /** Dowod joinServer (serverId) albo null. */
    public static String currentProof() {
        return null;
    }
}
