package com.rentelin.ep.modules.voice;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3486;

/**
 * akustyka przestrzenna + efekty glosu. liczy na kliencie (cache ~400ms):
 *  - AKUSTYKA POMIESZCZENIA -> parametry reverba (wet/decay/damp) i echa wg gabarytow:
 *    maly pokoj -> krotki slaby poglos, duza hala -> dluzszy, czasem echo.
 *  - helpery okluzji (raycast przez sciany) + underwater.
 */
public final class VoiceAcoustics {
    private VoiceAcoustics() {}

    /** parametry reverba dla AKTUALNEGO otoczenia gracza (przeliczane cyklicznie).
     *  wet=0 -> reverb off (otwarta przestrzen). decay/damp -> charakter poglosu. */
    public static volatile float envWet = 0f;
    public static volatile float envDecay = 0.6f;
    public static volatile float envDamp = 0.6f;
    /** echo (wyrazne odbicie, z duzych sal). 0 = brak. */
    public static volatile float envEcho = 0f;
    public static volatile boolean listenerUnderwater = false;

    /** steruje wlaczeniem calego systemu efektow (config.audioFx). false = wszystko
     *  bypass (suche, czyste). */
    public static volatile boolean fxOn = true;

    private static volatile long lastEnvMs = 0;

    /** okresowo przelicza akustyke lokalnego otoczenia + stan wody. no-op jesli <400ms. */
    public static void refreshEnv(class_310 mc) {
        // Read before the throttle so toggling the config takes effect on the next call even
        // inside the 400 ms window.
        fxOn = VoiceConfig.get().audioFx;
        long now = System.currentTimeMillis();
        // Global throttle shared by every caller, so several TVs plus the player trigger at most
        // one recompute per 400 ms.
        if (now - lastEnvMs < 400) return;
        lastEnvMs = now;
        computeEnv(mc);
    }

    private static void computeEnv(class_310 mc) {
        class_1657 pl = mc.field_1724;
        class_1937 lvl = mc.field_1687;
        if (pl == null || lvl == null) {
            envWet = 0f; envEcho = 0f; listenerUnderwater = false; return;
        }
        // Underwater state is refreshed even with effects off, though process only uses it when
        // fxOn is true.
        listenerUnderwater = pl.method_5869();
        if (!fxOn) { // master off: wszystko efektowe wyzerowane
            envWet = 0f; envEcho = 0f; return;
        }
        class_243 eye = pl.method_33571();
        boolean nether = lvl.method_27983() == class_1937.field_25180;
        class_2338.class_2339 m = new class_2338.class_2339();
        m.method_10103((int) Math.floor(eye.field_1352), (int) Math.floor(eye.field_1351), (int) Math.floor(eye.field_1350));
        // jak bardzo zamkniety jestesmy (0=na dworze, 1=zamkniety), wg swiatla nieba na wysokosci oczu
        int skyLight = nether ? 0 : lvl.method_8314(class_1944.field_9284, m);
        // Sky light 0 gives 1.0, 4 gives 0.5, 8 or more gives 0; the Nether counts as fully
        // enclosed.
        float enclosed = nether ? 1f : Math.max(0f, (8f - skyLight) / 8f);
        if (enclosed <= 0.02f) { // na zewnatrz: zadnego efektu
            envWet = 0f; envEcho = 0f; return;
        }
        int maxDist = 22;
        // Only the four horizontal directions are probed; a direction with no full block within 22
        // counts as 22.
        double sum = dist(lvl, m, eye, 1, 0, 0, maxDist) + dist(lvl, m, eye, -1, 0, 0, maxDist)
                + dist(lvl, m, eye, 0, 0, 1, maxDist) + dist(lvl, m, eye, 0, 0, -1, maxDist);
        double avg = sum / 4.0;
        // Average wall distance of 12 or more saturates size at 1; e.g. avg 6 gives size 0.5.
        float size = (float) Math.min(1.0, avg / 12.0);

        // reverb skaluje sie z WIELKOSCI pomieszczenia.
        envWet = (0.06f + 0.22f * size) * enclosed; // 0.06 maly -> 0.28 hala
        envDecay = 0.55f + 0.22f * size;
        envDamp = 0.6f;
        // echo tylko z duzych sal (size>0.6).
        envEcho = (size > 0.6f) ? ((size - 0.6f) / 0.4f) * 0.34f * enclosed : 0f;

        if (nether) {
            // NETHER: dluzszy, ciemniejszy poglos + lekkie echo.
            envWet = Math.min(0.34f, Math.max(envWet, 0.18f) + 0.03f);
            envDecay = Math.max(envDecay, 0.74f);
            envEcho = Math.max(envEcho, 0.10f);
            envDamp = 0.7f;
        }
    }

    /**
     * tlumienie okluzji 0..1 miedzy eye a src: raycast krokami co 0.5 bloku, liczy
     * pelne bloki na drodze (kazdy odwiedzony blok raz, max 6). wynik skalowany przez
     * to, jak zamkniete jest otoczenie sluchacza lub zrodla.
     */
    public static float occlusion(class_1937 lvl, class_243 eye, class_243 src) {
        double d = eye.method_1022(src);
        // Sources within 1.5 blocks are never occluded.
        if (d <= 1.5) return 0f;
        double ux = (src.field_1352 - eye.field_1352) / d;
        double uy = (src.field_1351 - eye.field_1351) / d;
        double uz = (src.field_1350 - eye.field_1350) / d;
        class_2338.class_2339 m = new class_2338.class_2339();
        int walls = 0; int lastX = Integer.MIN_VALUE, lastY = 0, lastZ = 0;
        final double STEP = 0.5;
        // The first and last 0.8 blocks are skipped so the blocks at listener and source ends are
        // not counted; at most 6 walls are counted.
        for (double t = 0.8; t < d - 0.8 && walls < 6; t += STEP) {
            int bx = (int) Math.floor(eye.field_1352 + ux * t);
            int by = (int) Math.floor(eye.field_1351 + uy * t);
            int bz = (int) Math.floor(eye.field_1350 + uz * t);
            // Stepping by half a block often lands in the same block twice; only a change of block
            // counts.
            if (bx == lastX && by == lastY && bz == lastZ) continue; // ten sam blok
            lastX = bx; lastY = by; lastZ = bz;
            m.method_10103(bx, by, bz);
            class_2680 st = lvl.method_8320(m);
            if (st.method_26215() || !st.method_51366()) continue; // powietrze / niepelny blok
            walls++;
        }
        if (walls == 0) return 0f;
        // 1 blok = 0.55, kazdy nastepny +0.17, cap 0.92
        float occ = Math.min(0.92f, 0.55f + (walls - 1) * 0.17f);
        // The more enclosed end wins, so a wall between two outdoor points muffles less.
        float enclosure = Math.max(enclosure(lvl, eye), enclosure(lvl, src));
        return occ * enclosure;
    }

    /** true gdy w danym punkcie swiata jest woda. */
    public static boolean underwaterAt(class_1937 lvl, double x, double y, double z) {
        return lvl.method_8316(class_2338.method_49637(x, y, z)).method_15767(class_3486.field_15517);
    }

    /**
     * jak bardzo zamkniety jest dany punkt: 1 = zamkniete, nizej = otwarte.
     * wymiar ze swiatlem nieba: wg poziomu swiatla nieba w punkcie.
     * bez swiatla nieba: 1 gdy pelny blok do 12 w gore, inaczej 0.3.
     */
    private static float enclosure(class_1937 lvl, class_243 pos) {
        class_2338 p = class_2338.method_49637(pos.field_1352, pos.field_1351, pos.field_1350);
        // Dimension with sky light: same 8-level scale as computeEnv.
        if (lvl.method_8597().comp_642()) {
            int sky = lvl.method_8314(class_1944.field_9284, p);
            return Math.max(0f, (8f - sky) / 8f);
        }
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int i = 1; i <= 12; i++) { // sufit w 12 bl w gore
            m.method_10103(p.method_10263(), p.method_10264() + i, p.method_10260());
            if (lvl.method_8320(m).method_51366()) return 1f; // cos pelnego nad glowa -> zamkniete
        }
        // No ceiling within 12 blocks in a sky-less dimension yields a partial 0.3, not 0.
        return 0.3f;
    }

    /** odleglosc (w blokach, max 'max') do pierwszego pelnego bloku w kierunku (dx,dy,dz). */
    private static double dist(class_1937 lvl, class_2338.class_2339 m, class_243 from, int dx, int dy, int dz, int max) {
        for (int i = 1; i <= max; i++) {
            m.method_10103((int) Math.floor(from.field_1352 + dx * i),
                    (int) Math.floor(from.field_1351 + dy * i),
                    (int) Math.floor(from.field_1350 + dz * i));
            class_2680 s = lvl.method_8320(m);
            // Returns step count i, so results are whole blocks from 1 to max.
            if (!s.method_26215() && s.method_51366()) return i;
        }
        return max;
    }
}
