package com.rentelin.ep.modules.spectator;

/** Synchronizacja kamer z backendem. */
public final class CameraSync {
    private CameraSync() {}

    public static void startPolling() {}
}
