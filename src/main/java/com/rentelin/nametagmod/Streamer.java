package com.rentelin.nametagmod;

import com.google.gson.JsonElement;

import java.util.UUID;

import net.minecraft.class_1297;

/** Streamerzy na zywo i gracze z modem (sekcja "live"), bossbar i fioletowy glow. */
public final class Streamer {
    /** Wymuszony wlasny stream na zywo (ustawienia MOD); nie jest zapisywany. */
    public static volatile boolean forceLive = false;

    private Streamer() {}

    public static void setForceLive(boolean v) {
        forceLive = v;
    }

    /** Wlasny stream na zywo. */
    public static boolean localLive() {
        return forceLive;
    }

    /** Streamer bez transmisji nie widzi nickow. */
    public static boolean nicksAllowed() {
        return !(Permissions.streamer && !localLive());
    }

    public static boolean hasMod(UUID uuid) {
        return false;
    }

    public static boolean shouldGlow(class_1297 entity) {
        return false;
    }

    /** Kolor (RGB) fioletowego glow. */
    public static int glowColor() {
        return 0xA040FF;
    }

    public static void tickBossbar() {}

    public static void startPolling() {}

    public static void pollNow() {}

    public static void applyFromPoll(JsonElement section) {}
}
