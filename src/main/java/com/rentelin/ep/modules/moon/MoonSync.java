package com.rentelin.ep.modules.moon;

import com.google.gson.JsonElement;

/** Synchronizacja eventu ksiezyca z serwerem (sekcja "moon" w EpPoll). */
public final class MoonSync {
    private MoonSync() {}

    public static void applyFromPoll(JsonElement section) {
    }

    public static void startPolling() {
    }
}
