package com.rentelin.ep.modules.bodyparts;

import com.google.gson.JsonElement;

/** Synchronizacja stanu czesci ciala przez EpPoll (klucz "bodyparts"). */
public final class BodyPartsSync {
    private BodyPartsSync() {}

    public static void applyFromPoll(JsonElement section) {
    }

    public static void startPolling() {
    }

    public static void poke() {
    }
}
