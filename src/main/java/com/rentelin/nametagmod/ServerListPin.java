package com.rentelin.nametagmod;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_641;
import net.minecraft.class_642;

/**
 * Przypina serwer sieci na górę listy serwerów i rysuje poświatę na jego kafelku.
 * Czysto po stronie klienta.
 */
public final class ServerListPin {

    private static final String EP_ADDR = "play.example";
    private static final String EP_NAME = "Example Network";
    /** Pin tylko raz na uruchomienie gry. */
    private static volatile boolean ranThisLaunch = false;

    private ServerListPin() {}

    /** Jeśli serwera nie ma w pierwszej piątce listy, przenosi go na pierwszą pozycję i zapisuje listę. */
    public static void pinOnce() {
        if (ranThisLaunch) return;
        // Set before the work, so a failed attempt is not retried in the same launch.
        ranThisLaunch = true;
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null) return;
            class_641 list = new class_641(mc);
            // Loads the saved list before searching it.
            list.method_2981();
            int idx = -1;
            for (int i = 0; i < list.method_2984(); i++) {
                class_642 s = list.method_2982(i);
                if (s != null && addrEq(s.field_3761, EP_ADDR)) { idx = i; break; }
            }
            // An entry already in the first five is left untouched and the list is not rewritten.
            if (idx >= 0 && idx < 5) return;        // już w pierwszej piątce — nic nie zapisuj
            // The existing entry is removed, and a new one with the fixed name replaces it, so no
            // duplicate is left.
            if (idx >= 0) list.method_2983(list.method_2982(idx));   // usuń ze starej pozycji
            list.method_2988(new class_642(EP_NAME, EP_ADDR, class_642.class_8678.field_45611), false); // dodaj na koniec
            // Adjacent swaps bubble the last entry to index 0, e.g. with 4 entries the swaps are
            // (3,2), (2,1), (1,0).
            for (int i = list.method_2984() - 1; i > 0; i--) list.method_2985(i, i - 1); // przesuń na pozycję 0
            // Saves the reordered list.
            list.method_2987();
        } catch (Throwable ignored) {
            // błąd pinu jest ignorowany
        }
    }

    /** Adres bez portu, lowercase, do porównania. "host:25565" == "host". */
    private static boolean addrEq(String a, String b) {
        if (a == null || b == null) return false;
        String x = a.trim().toLowerCase();
        // Everything from the first colon on is dropped, e.g. "Host:25565" compares as "host".
        int p = x.indexOf(':');
        if (p >= 0) x = x.substring(0, p);
        return x.equals(b.trim().toLowerCase());
    }

    public static boolean isExtreme(String ip) {
        return addrEq(ip, EP_ADDR);
    }

    /** Efekt na kafelku wpisu listy serwerów, tylko dla serwera sieci. */
    public static void entryRenderFx(Object entry, class_332 g, int x, int y, int w, int h) {
        try {
            String ip = extractIp(entry);
            if (ip == null || !isExtreme(ip)) return;
            renderTileFx(g, x, y, w, h);
        } catch (Throwable ignored) {}
    }

    /** Adres z pierwszego pola wpisu typu class_642 (odczyt przez refleksję). */
    private static String extractIp(Object entry) {
        try {
            // Uses the first declared field whose type is assignable to class_642.
            for (Field f : entry.getClass().getDeclaredFields()) {
                if (class_642.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    Object sd = f.get(entry);
                    if (sd instanceof class_642) return ((class_642) sd).field_3761;
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    private static final ArrayList<double[]> LIGHTS = new ArrayList<>();
    private static long lastSpawnMs = 0;

    /** Czerwone drobinki unoszące się od dolnej krawędzi kafelka. */
    private static void renderTileFx(class_332 g, int x, int y, int w, int h) {
        long now = System.currentTimeMillis();
        // At most one new particle every 320 ms, with no more than 14 alive.
        if (now - lastSpawnMs >= 320 && LIGHTS.size() < 14) {
            lastSpawnMs = now;
            // Math.max keeps the spread positive on tiles narrower than 13 px.
            double px = x + 6 + Math.random() * Math.max(1, w - 12);
            double y0 = y + h - 2 - Math.random() * 5;        // przy dolnej krawędzi kafelka
            double lifeMs = 2600 + Math.random() * 2200;      // 2.6-4.8 s
            LIGHTS.add(new double[]{ px, y0, now, lifeMs });
        }
        double riseSpeed = 11.0;
        // Iterates backwards so remove(i) does not skip the next particle.
        for (int i = LIGHTS.size() - 1; i >= 0; i--) {
            double[] p = LIGHTS.get(i);
            double age = now - p[2];
            if (age >= p[3]) { LIGHTS.remove(i); continue; }
            double t = age / p[3];
            // Rises 11 px per second from its start height.
            double yy = p[1] - (age / 1000.0) * riseSpeed;
            // sin over 0..1 goes 0 → 1 → 0, fading in and out across the lifetime.
            double alpha = Math.sin(t * Math.PI);             // łagodne pojawienie i zanik
            // Peak alpha is 0xCC (204 of 255).
            int a = (int)(alpha * 0xCC);
            // Nearly invisible particles are not drawn.
            if (a <= 2) continue;
            int ix = (int)p[0], iy = (int)yy;
            // Alpha goes in the top byte of an ARGB colour.
            int core = (a & 0xFF) << 24 | 0xFF1E1E;            // jądro — do ~80% krycia
            int ah = (int)(alpha * 0x52);                     // halo — do ~32% krycia
            int halo = (ah & 0xFF) << 24 | 0xFF1E1E;
            g.method_25294(ix, iy, ix + 1, iy + 1, core);
            g.method_25294(ix - 1, iy, ix, iy + 1, halo);
            g.method_25294(ix + 1, iy, ix + 2, iy + 1, halo);
            g.method_25294(ix, iy - 1, ix + 1, iy, halo);
            g.method_25294(ix, iy + 1, ix + 1, iy + 2, halo);
        }
    }
}
