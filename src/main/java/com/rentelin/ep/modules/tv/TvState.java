package com.rentelin.ep.modules.tv;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Telewizory postawione lokalnie przez tego gracza oraz TV ukryte/wyciszone u mnie. */
public final class TvState {
    private TvState() {}

    /** Jeden ekran: podstawa (srodek dolnej krawedzi), obrot, szerokosc w blokach (16:9). */
    public static final class Tv {
        public double x, y, z;
        public float yaw;
        public int size;
        public String url;
        public boolean playing;
        public float volume;

        public Tv(double x, double y, double z, float yaw, int size, String url, boolean playing, float volume) {
            this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.size = size;
            this.url = url; this.playing = playing; this.volume = volume;
        }

        public double widthBlocks() { return size; }
        public double heightBlocks() { return size * 9.0 / 16.0; }
    }

    private static final List<Tv> MINE = new ArrayList<>();
    private static final Set<String> SUPPRESSED = ConcurrentHashMap.newKeySet();

    public static synchronized List<Tv> snapshot() { return new ArrayList<>(MINE); }

    public static boolean isSuppressed(double x, double y, double z) {
        return !SUPPRESSED.isEmpty() && SUPPRESSED.contains(posKey(x, y, z));
    }

    private static String posKey(double x, double y, double z) {
        return Math.round(x * 10) + "_" + Math.round(y * 10) + "_" + Math.round(z * 10);
    }
}
