package com.rentelin.ep.modules.pelerynki;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;

/** Zarejestrowane tekstury peleryn (sha -> id tekstury); null dopoki nie gotowa. */
public final class CapesTextures {
    private static final Map<String, class_2960> LOCS = new ConcurrentHashMap<>();

    private CapesTextures() {}

    public static class_2960 locFor(String sha) { return sha == null ? null : LOCS.get(sha); }
}
