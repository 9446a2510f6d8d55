package com.rentelin.nametagmod;

/**
 * Efekt procentowy z perms.php: wartosc przechodzi liniowo od {@code start} do {@code target}
 * w czasie {@code dur} ms; {@code elapsed} ms minelo juz w chwili odczytu {@code anchorMs}.
 * 100 i wiecej = efekt wylaczony.
 */
public final class EffectAnchor {
    /**
     * 100 to 100 with no duration, which means the effect is off.
     */
    public static final EffectAnchor NONE = new EffectAnchor(100, 100, 0L, 0L, 0L);

    public final int start;
    public final int target;
    public final long dur;
    public final long elapsed;
    public final long anchorMs;

    public EffectAnchor(int start, int target, long dur, long elapsed, long anchorMs) {
        this.start = start;
        this.target = target;
        this.dur = dur;
        this.elapsed = elapsed;
        this.anchorMs = anchorMs;
    }

    public float currentPct() {
        // A zero or negative duration jumps straight to target.
        if (dur <= 0) return target;
        long t = elapsed + (System.currentTimeMillis() - anchorMs);
        // The fraction is clamped to 0..1. With start 100, target 40, dur 10000 and t 2500, the
        // result is 100 + (-60 * 0.25) = 85.
        float f = Math.max(0f, Math.min(1f, (float) t / dur));
        return start + (target - start) * f;
    }
}
