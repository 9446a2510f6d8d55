package com.rentelin.ep.modules.tv;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Lokalna glosnosc kazdego TV (tylko u mnie), po pozycji ekranu; 0..2, domyslnie 1.0. */
public final class TvLocalVolume {
    private static final Map<String, Float> VOLUMES = new ConcurrentHashMap<>();

    private TvLocalVolume() {}

    public static float get(double x, double y, double z) {
        Float v = VOLUMES.get(posKey(x, y, z));
        return v == null ? 1.0F : v;
    }

    public static void set(double x, double y, double z, float v) {
        VOLUMES.put(posKey(x, y, z), Math.max(0.0F, Math.min(2.0F, v)));
    }

    private static String posKey(double x, double y, double z) {
        return Math.round(x * 10) + "_" + Math.round(y * 10) + "_" + Math.round(z * 10);
    }
}
