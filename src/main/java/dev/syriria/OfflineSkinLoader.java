package dev.syriria;

import java.util.UUID;

import net.minecraft.class_8685;

/** Skorki graczy offline (z innego sektora), wyszukiwane po nicku. */
public final class OfflineSkinLoader {
    private OfflineSkinLoader() {}

    /** Skorka z pamieci podrecznej albo null. */
    public static class_8685 getOrRequest(String nick) {
        return null;
    }

    /** UUID nicku, jesli znany; inaczej null. */
    public static UUID getUuid(String nick) {
        return null;
    }
}
