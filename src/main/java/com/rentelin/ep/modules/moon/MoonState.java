package com.rentelin.ep.modules.moon;

import net.minecraft.class_2960;

/** Stan eventu ksiezyca na tym kliencie: zadany komendami (desired*) oraz
 *  zastosowany ze stanu serwera (applyServer). */
public final class MoonState {
    private MoonState() {}

    public static final class_2960 MOON_TEX = class_2960.method_60655("nametagmod", "textures/environment/moon_phases.png");

    public static final class_2960 PLAYER_FACE_TEX = class_2960.method_60655("nametagmod", "textures/environment/moon_face.png");

    // Scary-moon eyeless mob textures.
    private static class_2960 mobTex(String n) {
        return class_2960.method_60655("nametagmod", "textures/entity/" + n + ".png");
    }
    public static final class_2960 EYELESS_SHEEP    = mobTex("eyeless_sheep");
    public static final class_2960 EYELESS_COW      = mobTex("eyeless_cow");
    public static final class_2960 EYELESS_PIG      = mobTex("eyeless_pig");
    public static final class_2960 EYELESS_CHICKEN  = mobTex("eyeless_chicken");
    public static final class_2960 EYELESS_VILLAGER = mobTex("eyeless_villager");

    /** true gdy zastosowany stan serwera ma wlaczone /moon face (twarze na graczach). */
    public static volatile boolean playerFaceOn = false;

    /** true gdy zastosowany stan serwera ma wlaczone /moon effect;
     *  effectNick "" = wszyscy, inaczej tylko gracz o tym nicku. */
    public static volatile boolean effectOn = false;
    public static volatile String effectNick = "";

    // ── DESIRED (co admin zazadal lokalnie, przez komende) ──
    public static volatile boolean desiredPlayerFace = false;
    /** 0 = normal, 1 = noc, 2 = rano. */
    public static volatile int desiredWarpPhase = 0;
    /** Zadany stan /moon effect. */
    public static volatile boolean desiredEffect = false;
    /** /moon effect <nick>: "" = wszyscy, inaczej tylko ten nick. */
    public static volatile String desiredEffectNick = "";
    /**
     * Set by every accepted /moon command; resetDesired leaves it as it is.
     */
    public static volatile boolean engaged = false;
    /** Czy cokolwiek z eventu jest zadane. */
    public static boolean anyDesired() { return desiredPlayerFace || desiredWarpPhase != 0 || desiredEffect; }

    // ── Rendering state: rampa offsetu czasu dnia trwajaca ACCEL_MS ──
    private static final long ACCEL_MS = 9_000;
    /**
     * Targets are fractions of a day in 0..1. A ramp moves time forward until real plus offset
     * reaches them.
     */
    private static final float NIGHT_TARGET = 0.26f;
    private static final float MORNING_TARGET = 0.8666f;

    private static volatile boolean warpActive = false;
    private static volatile long animStartMs = 0L;             // System.currentTimeMillis when leg started
    private static volatile float offStart = 0f, offEnd = 0f;
    private static volatile boolean endAfter = false;          // po skonczeniu rampy wylacz warp
    private static volatile float lastWarped = 0f;
    private static volatile float lastOffset = 0f;
    private static volatile float lastRealUnwarped = 0f;       // ost. real przy aktywnym warpie
    private static volatile int appliedPhase = 0;              // phase ktora aktualnie renderujemy

    public static boolean isWarpActive()  { return warpActive; }
    public static int appliedPhase()      { return appliedPhase; }

    /**
     * Obrot ksiezyca: 0 -> 180 stopni gdy warped czas dnia idzie od 0.25 do 0.75;
     * 0 bez aktywnego warpu.
     */
    public static float moonSpinDegrees() {
        if (!warpActive) return 0f;
        // Example: lastWarped 0.5 gives 90 degrees. Values outside 0.25..0.75 clamp to 0 or 180.
        // The value comes from the last warpedTimeOfDay call.
        float frac = (lastWarped - 0.25f) / 0.5f;
        if (frac < 0) frac = 0;
        if (frac > 1) frac = 1;
        return 180f * frac;
    }

    /** Odleglosc do przodu modulo 1; ponizej 0.03 dodaje pelny obieg. */
    private static float fwd(float x) { float r = ((x % 1f) + 1f) % 1f; if (r < 0.03f) r += 1f; return r; }

    /** Startuje rampe do nowej fazy; przy aktywnym warpie zaczyna od ostatniego offsetu.
     *
     *  @param real czas dnia z serwera.
     *  @param startMs System.currentTimeMillis startu animacji. */
    public static void warpToPhase(int phase, float real, long startMs) {
        // While warping, the last real time seen by warpedTimeOfDay is used, so a new leg starts
        // from what is on screen.
        float trueReal = warpActive ? lastRealUnwarped : real;
        if (phase == 0) {
            // Phase 0 with no active warp needs no ramp.
            if (!warpActive) { appliedPhase = 0; return; }      // juz off
            offStart = lastOffset;
            // Example: lastOffset 0.4 gives offEnd 0.4 + 0.6 = 1.0, a whole day, so the sky ends
            // on real time; endAfter then switches the warp off.
            offEnd = offStart + fwd(-offStart);                 // do pelnego obiegu -> offset 0 mod 1
            endAfter = true;
            animStartMs = startMs;
            warpActive = true;
            appliedPhase = 0;
            return;
        }
        float target = (phase == 2) ? MORNING_TARGET : NIGHT_TARGET;
        offStart = warpActive ? lastOffset : 0f;
        // Example: real 0.5, offStart 0, night 0.26: fwd(-0.24) = 0.76, and 0.5 + 0.76 wraps to
        // 0.26. Time only ever moves forward.
        offEnd = offStart + fwd(target - (trueReal + offStart));
        endAfter = false;
        animStartMs = startMs;
        warpActive = true;
        appliedPhase = phase;
    }

    /** Natychmiast wylacz warp. */
    public static void stopWarp() { warpActive = false; lastOffset = 0f; offEnd = 0f; offStart = 0f; endAfter = false; appliedPhase = 0; }

    /** Reset desired stanu eventu do czystego (off/off/off). */
    public static void resetDesired() {
        desiredPlayerFace = false;
        desiredWarpPhase = 0;
        desiredEffect = false;
        desiredEffectNick = "";
    }

    /** Stosuje stan z serwera; warpElapsedMs = ile juz trwa rampa po stronie serwera. */
    public static void applyServer(boolean face, int phase, boolean effect, String nick, float real, long warpElapsedMs) {
        playerFaceOn = face;
        effectOn = effect;
        effectNick = nick == null ? "" : nick;
        if (phase != appliedPhase) {
            // Only a phase change restarts the ramp. The start is backdated by the server's
            // elapsed time so the local ramp matches its progress. Negative elapsed counts as 0.
            warpToPhase(phase, real, System.currentTimeMillis() - Math.max(0, warpElapsedMs));
        }
    }

    /** Wylacza caly zastosowany stan. */
    public static void clearApplied() {
        playerFaceOn = false;
        effectOn = false;
        effectNick = "";
        if (warpActive) stopWarp();
    }

    /**
     * Czas dnia z nalozonym offsetem warpu (ease-out przez ACCEL_MS).
     */
    public static float warpedTimeOfDay(float real, long nowMs) {
        if (!warpActive) return real;
        // Recorded only while warping; warpToPhase reads it back as trueReal.
        lastRealUnwarped = real;
        long elapsed = nowMs - animStartMs;
        float off;
        if (elapsed >= ACCEL_MS) {
            off = offEnd;
            // A phase-0 leg ends here: the warp switches off and real time is returned from then
            // on.
            if (endAfter) { stopWarp(); return real; }
        } else {
            // Ease-out.
            float progress = elapsed / (float) ACCEL_MS;
            // Example: at 4 500 ms progress is 0.5 and eased is 0.75, so three quarters of the
            // offset already applies and the motion slows toward the end.
            float eased = 1f - (1f - progress) * (1f - progress);
            off = offStart + (offEnd - offStart) * eased;
        }
        lastOffset = off;
        // The double modulo keeps w in [0,1). Example: 0.5 + 0.76 = 1.26 becomes 0.26.
        float w = ((real + off) % 1f + 1f) % 1f;
        lastWarped = w;
        return w;
    }
}
