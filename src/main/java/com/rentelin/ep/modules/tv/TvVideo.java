package com.rentelin.ep.modules.tv;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Obraz TV: na kazdy URL watek EP-TvVideo dekoduje klatki ({@link TvDecoder}) w ich tempie, a ostatnia
 * trafia do dynamicznej tekstury. URL niezadany w klatce renderu (pauza, poza widokiem) jest zamykany.
 */
public final class TvVideo {
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Map<String, Player> PLAYERS = new ConcurrentHashMap<>();
    /** URL-e zadane od frameBegin (czytane tez przez TvAudio: dzwiek gra tylko z obrazem). */
    private static final Set<String> WANTED = ConcurrentHashMap.newKeySet();
    private static volatile long lastFrameMs = 0L;

    private TvVideo() {}

    private static final class Player {
        final String url;
        volatile boolean closed = false;
        volatile String error = null;
        volatile int[] frame = null;
        volatile int w, h;
        int[] shown = null;
        class_1011 img;
        class_1043 tex;
        class_2960 loc;

        Player(String url) { this.url = url; }
    }

    public static void frameBegin() {
        WANTED.clear();
        lastFrameMs = System.currentTimeMillis();
    }

    public static void frameEnd() {
        for (Iterator<Player> it = PLAYERS.values().iterator(); it.hasNext(); ) {
            Player p = it.next();
            if (!WANTED.contains(p.url)) { p.closed = true; it.remove(); }
        }
    }

    /** Renderer nie zaczyna klatek (brak TV, modul wylaczony): po sekundzie wszystko jest zamykane. */
    static void tick() {
        if (!PLAYERS.isEmpty() && System.currentTimeMillis() - lastFrameMs > 1000L) {
            WANTED.clear();
            frameEnd();
        }
    }

    static boolean requested(String url) { return WANTED.contains(url); }

    /** Tekstura z ostatnia klatka URL-a albo null, dopoki nic nie zdekodowano (ladowanie, blad). */
    public static class_2960 textureFor(String url) {
        WANTED.add(url);
        Player p = PLAYERS.computeIfAbsent(url, TvVideo::start);
        int[] f = p.frame;
        if (f != null && f != p.shown) upload(p, f);
        return p.loc;
    }

    public static String statusLabel(String url, boolean playing) {
        Player p = PLAYERS.get(url);
        if (p != null && p.error != null) return "§c⚠ " + p.error;
        return playing ? "§7Ładowanie…" : "§7❚❚";
    }

    private static Player start(String url) {
        Player p = new Player(url);
        Thread t = new Thread(() -> decode(p), "EP-TvVideo");
        t.setDaemon(true);
        t.start();
        return p;
    }

    private static void decode(Player p) {
        try (TvDecoder d = TvDecoder.open(p.url)) {
            long step = (long) (1_000_000_000L / Math.max(1.0, d.fps()));
            long next = System.nanoTime();
            int[] f;
            while (!p.closed && (f = d.nextFrame()) != null) {
                p.w = d.width();
                p.h = d.height();
                p.frame = f;
                next += step;
                long wait = next - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        } catch (Exception | LinkageError e) {   // LinkageError: no decoder in this install
            p.error = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
        }
    }

    /** Na watku renderu: piksele ARGB do obrazu (ABGR) i wysylka tekstury. */
    private static void upload(Player p, int[] f) {
        int w = p.w, h = p.h;
        if (w <= 0 || h <= 0 || f.length < w * h) return;
        if (p.img == null || p.img.method_4307() != w || p.img.method_4323() != h) {
            p.img = new class_1011(w, h, false);
            p.tex = new class_1043(() -> "extremeplus/tv/video", p.img);
            if (p.loc == null) p.loc = class_2960.method_60655("extremeplus", "tv/video_" + IDS.incrementAndGet());
            class_310.method_1551().method_1531().method_4616(p.loc, p.tex);
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = f[y * w + x];
                p.img.method_4305(x, y, (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16));
            }
        }
        p.tex.method_4524();
        p.shown = f;
    }
}
