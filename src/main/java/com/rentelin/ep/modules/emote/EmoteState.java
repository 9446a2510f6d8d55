package com.rentelin.ep.modules.emote;

/** Lokalny stan emotki: czy gracz siedzi i od kiedy (czas zegara w ms). */
public final class EmoteState {
    /** Poza "siad" (jedyna emotka). */
    public static final int SIT = 1;

    private static volatile boolean sitting = false;
    private static volatile long sinceMs = 0L;

    private EmoteState() {}

    public static boolean isSitting() { return sitting; }

    public static long sinceMs() { return sinceMs; }

    public static int pose() { return sitting ? SIT : 0; }

    public static void setSitting(boolean on) {
        // The start time moves only on an actual toggle, so repeated calls with the same value
        // keep the blend going.
        if (on != sitting) sinceMs = System.currentTimeMillis();
        sitting = on;
    }
}
