package com.rentelin.nametagmod.modules;

/** Ranga wymagana przez modul; etykieta i kolor (ARGB) odznaki w ModulesScreen. */
public enum Rank {
    /**
     * Each colour has 0xFF in its top byte, so every badge is fully opaque.
     */
    ANY("Wszyscy", 0xFF55E08A),
    MOD("MOD", 0xFF55AAFF),
    ADMIN("ADMIN", 0xFFFF5555),
    MOD_OR_STREAMER("MOD / Streamer", 0xFFB266FF);

    public final String label;
    public final int color;

    Rank(String label, int color) {
        this.label = label;
        this.color = color;
    }
}
