package com.rentelin.ep.modules.streamtweaks;

import com.google.gson.JsonElement;

/** Synchronizacja ustawien streamerow (sekcja "streamtweaks" w EpPoll). */
public final class StreamTweaksSync {
    private StreamTweaksSync() {}

    public static void applyFromPoll(JsonElement section) {
    }

    public static void startPolling() {
    }
}
