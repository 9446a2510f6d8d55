package com.rentelin.nametagmod;

import com.google.gson.JsonElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/** Wspolny polling backendu: kazda sekcja odpowiedzi trafia do handlera zarejestrowanego pod jej kluczem. */
public final class EpPoll {
    private static final Map<String, Consumer<JsonElement>> HANDLERS = new ConcurrentHashMap<>();

    private EpPoll() {}

    public static void register(String key, Consumer<JsonElement> handler) {
        HANDLERS.put(key, handler);
    }

    public static void startPolling() {}
}
