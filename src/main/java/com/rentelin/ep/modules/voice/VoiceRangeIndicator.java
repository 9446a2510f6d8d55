package com.rentelin.ep.modules.voice;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.class_2390;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_9779;

/**
 * Wizualizacja zasiegu glosu po jego zmianie. Pokazuje DWIE rzeczy naraz na
 * ~2.5 s:
 *
 * <ol>
 *   <li><b>Sfera zielonych czasteczek pylu</b> o promieniu
 *       {@link VoiceConfig#effectiveHearRange()} wokol gracza. Spawnana raz
 *       na 2 ticki.</li>
 *   <li><b>Napis HUD</b> ("Zasieg glosu: 48 / 128 kratek") — rysowany przez
 *       {@link HudElementRegistry#addLast}.</li>
 * </ol>
 *
 * <p>Po {@link #SHOW_MS} sfera przestaje sie emitowac, a napis znika.
 * Triggerowane przez {@link #onAdjusted()}.
 */
public final class VoiceRangeIndicator {

    /** Zielony pyl (0x33FF66), rozmiar 1.0. */
    private static final class_2390 DUST = new class_2390(0x33FF66, 1.0f);

    /** Spawn co N tickow. */
    private static final int PARTICLE_EVERY = 2;

    /** Czas widocznosci napisu + sfery po ostatniej zmianie. */
    private static final long SHOW_MS = 2500L;

    /** Czas (ms) do ktorego wizualizacja jest widoczna. */
    private static volatile long showUntil = 0L;
    /** Licznik tickow dla PARTICLE_EVERY throttle. */
    private static int tickCounter = 0;

    private VoiceRangeIndicator() {}

    /** Wywolywane po zmianie zasiegu glosu. */
    public static void onAdjusted() {
        // Each change restarts the full 2.5 s window.
        showUntil = System.currentTimeMillis() + SHOW_MS;
    }

    /** Rejestracja tickera + elementu HUD. */
    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(VoiceRangeIndicator::tick);
        HudElementRegistry.addLast(
                class_2960.method_60655("extremeplus", "voice_range_indicator"),
                VoiceRangeIndicator::renderHud);
    }

    // ─── Sfera czasteczek ───────────────────────────────────────────────────

    private static void tick(class_310 mc) {
        if (System.currentTimeMillis() > showUntil) return;
        if (mc.field_1687 == null || mc.field_1724 == null) return;
        if (!VoiceModule.INSTANCE.isStarted()) return;
        tickCounter++;
        // Particles spawn every 2nd client tick, roughly 10 times a second, to limit particle
        // load.
        if (tickCounter % PARTICLE_EVERY != 0) return;

        int r = VoiceConfig.get().effectiveHearRange();
        if (r <= 0) return;

        spawnSphere(mc.field_1687, mc.field_1724.method_23317(),
                mc.field_1724.method_23318(), mc.field_1724.method_23321(), r);
    }

    /** Rozsypuje czasteczki na powierzchni sfery promienia {@code r} wokol punktu
     *  1 blok nad (cx, feetY, cz): pierscienie szerokosci plus dwa bieguny. */
    private static void spawnSphere(class_638 level, double cx, double feetY, double cz, double r) {
        double cy = feetY + 1.0;
        // Pierscienie szerokosci; na kazdym 8..32 punktow zaleznie od promienia pierscienia.
        int lat = 7;
        // Rings for i = 1..6 only; theta 0 and pi would be zero-radius rings, drawn below as two
        // single poles.
        for (int i = 1; i < lat; i++) {
            double theta = Math.PI * i / lat;
            double ringR = r * Math.sin(theta);
            double y = cy + r * Math.cos(theta);
            // About 4 points per block of ring radius, kept within 8..32: radius 3 gives 12,
            // radius 10 gives 32.
            int lon = (int) Math.max(8, ringR * 4);
            if (lon > 32) lon = 32;
            for (int j = 0; j < lon; j++) {
                double phi = 2 * Math.PI * j / lon;
                level.method_8406(DUST, cx + ringR * Math.cos(phi), y, cz + ringR * Math.sin(phi), 0, 0, 0);
            }
        }
        // Topmost/bottommost — single particles.
        level.method_8406(DUST, cx, cy + r, cz, 0, 0, 0);
        level.method_8406(DUST, cx, cy - r, cz, 0, 0, 0);
    }

    // ─── HUD toast ──────────────────────────────────────────────────────────

    /** Rysuje "Zasieg glosu: N / M kratek" pod srodkiem ekranu, dopoki showUntil
     *  nie minal. */
    private static void renderHud(class_332 g, class_9779 delta) {
        if (System.currentTimeMillis() > showUntil) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null || mc.field_1772 == null) return;
        if (mc.field_1690 != null && mc.field_1690.field_1842) return;  // F1 ukrywa HUD
        if (!VoiceModule.INSTANCE.isStarted()) return;

        int cur = VoiceConfig.get().hearRange;
        int eff = VoiceConfig.get().effectiveHearRange();
        // Shown cap falls back to 128 when the server sets no admin limit.
        int cap = VoiceState.adminMaxRange > 0 ? VoiceState.adminMaxRange : 128;
        String s;
        if (eff == cur) {
            s = "Zasieg glosu: " + cur + " / " + cap + " kratek";
        } else {
            // zasieg ograniczony limitem — pokaz oba.
            s = "Zasieg glosu: " + cur + " (limit " + eff + ") / " + cap + " kratek";
        }
        class_2561 label = class_2561.method_43470(s);
        int w = mc.field_1772.method_27525(label);
        // Centered horizontally on the scaled window width.
        int x = (mc.method_22683().method_4486() - w) / 2;
        // Tuz pod srodkiem ekranu.
        int y = mc.method_22683().method_4502() / 2 + 18;
        // Polprzezroczyste ciemne tlo + zielony tekst z cieniem.
        g.method_25294(x - 4, y - 3, x + w + 4, y + 9 + 3, 0xC0102010);
        g.method_51439(mc.field_1772, label, x, y, 0xFF66FF99, true);
    }
}
