package com.rentelin.ep.modules.spectator;

/**
 * Synchronizacja kamer z backendem. Kamery i zestawy sa tylko lokalne (plik presetow), a backend
 * nie ma dla nich sekcji w EpPoll ani endpointu, wiec nie ma czego odpytywac: start nic nie uruchamia.
 */
public final class CameraSync {
    private CameraSync() {}

    /**
     * Starts nothing; calling it any number of times has no effect.
     */
    public static void startPolling() {}
}
