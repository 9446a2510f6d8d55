package com.rentelin.ep.modules.streamtweaks;

/**
 * Wspólny sekret synchronizacji ustawień streamerów.
 */
public final class StreamTweaksSecret {
    /**
     * The value shared by all clients for syncing streamer settings.
     */
    public static final String VALUE = "REPLACE_WITH_SHARED_SECRET";

    private StreamTweaksSecret() {}
}
