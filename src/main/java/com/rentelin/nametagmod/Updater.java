package com.rentelin.nametagmod;

import net.minecraft.class_2561;

/** Automatyczna aktualizacja moda. */
public final class Updater {
    public enum Status { IDLE, DOWNLOADED }

    public static volatile Status status = Status.IDLE;
    public static volatile String fromVersion = NametagModClient.MOD_VERSION;
    public static volatile String toVersion = "";
    public static volatile int percent = 0;
    public static volatile boolean outdated = false;
    public static volatile boolean devChannel = false;
    public static volatile boolean mandatory = false;

    private Updater() {}

    public static void checkAsync() {}

    public static void tickChatNotice() {}

    /** Wymagana aktualizacja czeka: wejscie na serwer zablokowane. */
    public static boolean blockingActive() {
        return false;
    }

    public static class_2561 blockMessage() {
        return class_2561.method_43470("Wymagana aktualizacja Extreme Plus " + toVersion + " - zrestartuj gre.");
    }

    public static boolean hasStartupNotice() {
        return false;
    }

    public static String startupLine() {
        return null;
    }

    public static int startupColor() {
        return 0xFFFFFFFF;
    }

    /** Czy wersja jest juz wydana (nie nowsza niz najnowsza opublikowana). */
    public static boolean isReleased(String version) {
        return true;
    }
}
