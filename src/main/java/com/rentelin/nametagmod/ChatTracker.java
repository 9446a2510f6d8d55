package com.rentelin.nametagmod;

import java.util.UUID;

import net.minecraft.class_2561;

/** Ostatnia wiadomosc i nick z czatu dla kazdego gracza (dymki nad glowami). */
public final class ChatTracker {
    private ChatTracker() {}

    public static class_2561 get(UUID uuid) {
        return null;
    }

    public static class_2561 getNick(UUID uuid) {
        return null;
    }

    public static boolean has(UUID uuid) {
        return false;
    }
}
