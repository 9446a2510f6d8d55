package com.rentelin.ep.modules.tv;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Telewizory postawione przez tego gracza (najwyzej 16, najstarsze wypadaja) oraz TV ukryte u mnie. */
public final class TvState {
    private static final Gson GSON = new Gson();

    private TvState() {}

    /** Jeden ekran: podstawa (srodek dolnej krawedzi), obrot, szerokosc w blokach (16:9). */
    public static class Tv {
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
    /** Ukryte u mnie (po pozycji) do zmiany serwera. */
    private static final Set<String> SUPPRESSED = ConcurrentHashMap.newKeySet();

    public static synchronized List<Tv> snapshot() { return new ArrayList<>(MINE); }

    public static synchronized Tv add(double x, double y, double z, float yaw, int size) {
        Tv t = new Tv(x, y, z, yaw, size, "", false, 1.0F);
        MINE.add(t);
        while (MINE.size() > 16) MINE.remove(0);
        return t;
    }

    /** Moj TV w tym miejscu albo null. */
    public static synchronized Tv mineAt(double x, double y, double z) {
        for (Tv t : MINE) if (posKey(t.x, t.y, t.z).equals(posKey(x, y, z))) return t;
        return null;
    }

    public static synchronized void set(Tv t, String url, boolean playing, int size) {
        t.url = url == null ? "" : url.trim();
        t.playing = playing;
        t.size = Math.max(1, Math.min(16, size));
    }

    public static synchronized void remove(Tv t) { MINE.remove(t); }

    /** Przy pierwszym pollingu: moje TV zapamietane przez backend wracaja na liste. */
    public static synchronized void adopt(List<Tv> tvs) {
        for (Tv t : tvs) if (mineAt(t.x, t.y, t.z) == null) MINE.add(t);
    }

    /** Tresc wysylana na sync.php: {"tvs":[{x,y,z,yaw,size,url,playing,volume}]}. */
    public static synchronized String toJson() {
        JsonObject o = new JsonObject();
        o.add("tvs", GSON.toJsonTree(MINE));
        return o.toString();
    }

    public static boolean isSuppressed(double x, double y, double z) {
        return !SUPPRESSED.isEmpty() && SUPPRESSED.contains(posKey(x, y, z));
    }

    public static void suppress(double x, double y, double z) { SUPPRESSED.add(posKey(x, y, z)); }

    public static void clearSuppressed() { SUPPRESSED.clear(); }

    /** Klucz pozycji jak w TvWorldRenderer: dziesiate czesci bloku. */
    static String posKey(double x, double y, double z) {
        return Math.round(x * 10) + "_" + Math.round(y * 10) + "_" + Math.round(z * 10);
    }
}
