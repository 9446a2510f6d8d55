package com.rentelin.ep.modules.emote;

import java.util.UUID;

/** Aktywne emotki wszystkich graczy (z synchronizacji). */
public final class EmoteRuntime {
    private EmoteRuntime() {}

    public static boolean isAnyActive() { return false; }

    public static int poseFor(UUID id) { return 0; }

    public static float amountFor(UUID id) { return 0f; }
}
