package com.rentelin.ep.modules.tv;

import net.minecraft.class_2960;

/** Dekodowanie wideo TV do dynamicznych tekstur (klatka po klatce). */
public final class TvVideo {
    private TvVideo() {}

    public static void frameBegin() {
    }

    public static void frameEnd() {
    }

    public static class_2960 textureFor(String url) { return null; }

    public static String statusLabel(String url, boolean playing) { return ""; }
}
