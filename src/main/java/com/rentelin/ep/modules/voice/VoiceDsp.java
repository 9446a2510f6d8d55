package com.rentelin.ep.modules.voice;

import java.util.Arrays;

/**
 * Light Freeverb-style reverb + delay/echo with an optional muffle lowpass.
 *
 * Keeps per-instance filter state; not thread-safe.
 */
public final class VoiceDsp {
    // Comb and allpass delay lengths in samples.
    private static final int[] COMB = {1214, 1293, 1390, 1476, 1548, 1623, 1695, 1760};
    private static final int[] AP = {605, 480, 371, 245};
    private static final int ECHO_LEN = 5400; // echo delay in samples

    private final float[][] comb = new float[COMB.length][];
    private final int[] combIdx = new int[COMB.length];
    private final float[] combStore = new float[COMB.length];
    private final float[][] ap = new float[AP.length][];
    private final int[] apIdx = new int[AP.length];
    private final float[] echoBuf = new float[ECHO_LEN];
    private int echoIdx = 0;
    private float lpState = 0f; // muffle lowpass state

    // Set once a reverb/echo tail may exist in the buffers; cleared when they are zeroed.
    private boolean reverbDirty = false;

    public VoiceDsp() {
        for (int i = 0; i < COMB.length; i++) comb[i] = new float[COMB[i]];
        for (int i = 0; i < AP.length; i++) ap[i] = new float[AP[i]];
    }

    /**
     * @param wet     0..1 reverb mix
     * @param decay   comb feedback, capped at 0.88
     * @param damp    0..1 high-frequency damping inside the tail
     * @param echoLvl 0..1 echo/slapback repeat level
     * @param muffle  0..1 lowpass amount
     */
    public void process(short[] pcm, int n, float wet, float decay, float damp, float echoLvl, float muffle) {
        // Levels at or below 0.001 count as off, so tiny slider values skip the effect entirely.
        boolean doReverb = wet > 0.001f;
        boolean doEcho = echoLvl > 0.001f;
        boolean doMuffle = muffle > 0.001f;
        // With reverb and echo both off, stale tails are zeroed once so they cannot burst out when
        // an effect is re-enabled. Only a muffle-only call continues past this point.
        if (!doReverb && !doEcho) {
            if (reverbDirty) {
                clearReverb();
                reverbDirty = false;
            }
            if (!doMuffle) return;
        }

        // one-pole lowpass coefficient → darker voice with more muffle
        float lpCoef = doMuffle ? Math.max(0.045f, (1f - muffle) * (1f - muffle)) : 1f;
        // Muffle also drops the level, down to 70% at muffle 1.
        float mufVol = doMuffle ? (1f - 0.30f * muffle) : 1f;

        // Feedback is capped at 0.88 so the combs always decay. A value at or above 1 would ring
        // forever and grow.
        float fb = decay > 0.88f ? 0.88f : decay;
        // The damp range 0..1 maps d1 to 0.20..0.50, the weight kept from the previous filtered
        // sample.
        float d1 = 0.20f + 0.30f * damp; // lowpass coef inside comb feedback
        float d2 = 1f - d1;
        final float invComb = 1f / comb.length;

        for (int i = 0; i < n; i++) {
            float x = pcm[i];

            // muffle (one-pole lowpass)
            if (doMuffle) {
                lpState += lpCoef * (x - lpState);
                x = lpState * mufVol;
            }

            float out = x;

            if (doReverb) {
                // parallel combs on the input
                float in = x * 0.28f; // scaled to keep summed combs in range
                float acc = 0f;
                for (int c = 0; c < comb.length; c++) {
                    float[] buf = comb[c];
                    int idx = combIdx[c];
                    // The value is read before it is overwritten, so each comb delays by exactly
                    // its buffer length.
                    float yc = buf[idx];
                    // lowpass in the feedback loop (dark tail)
                    combStore[c] = yc * d2 + combStore[c] * d1;
                    buf[idx] = in + combStore[c] * fb;
                    idx++;
                    if (idx >= buf.length) idx = 0;
                    combIdx[c] = idx;
                    acc += yc;
                }
                // series allpass diffusion
                float y = acc * invComb;
                for (int a = 0; a < ap.length; a++) {
                    float[] buf = ap[a];
                    int idx = apIdx[a];
                    float delayed = buf[idx];
                    // This is the allpass form with feedback 0.5: output = -in + delayed, store =
                    // in + 0.5*delayed.
                    float val = -y + delayed; // gain 0.5
                    buf[idx] = y + delayed * 0.5f;
                    idx++;
                    if (idx >= buf.length) idx = 0;
                    apIdx[a] = idx;
                    y = val;
                }
                // The dry signal is ducked by at most half while the wet signal is added at full
                // mix. At wet 1 this gives 0.5*dry + tail.
                out = x * (1f - wet * 0.5f) + y * wet;
            }

            if (doEcho) {
                float dly = echoBuf[echoIdx];
                // The echo input takes the reverb-free signal, so echoes repeat the dry (possibly
                // muffled) voice, each repeat at 30% of the last.
                echoBuf[echoIdx] = x + dly * 0.30f;
                echoIdx++;
                if (echoIdx >= echoBuf.length) echoIdx = 0;
                out += dly * echoLvl * 0.6f;
            }

            // The mix can exceed 16-bit range, so samples are clamped rather than allowed to wrap
            // when cast to short.
            int s = Math.round(out);
            if (s > 32767) s = 32767;
            else if (s < -32768) s = -32768;
            pcm[i] = (short) s;
        }
        // The flag is marked only after writing, which tells a later processTail or effect-off
        // call that the buffers may hold a tail.
        if (doReverb || doEcho) reverbDirty = true;
    }

    /**
     * Reverb outro: writes n samples of the remaining comb/echo tails (with no
     * input) into buf. Returns the peak |sample| of the tail, or 0 when there is
     * no tail. Once the peak falls below 8 the buffers are cleared.
     */
    int processTail(short[] buf, int n, float wet, float decay, float damp, float echoLvl) {
        // Without a prior process call that left a tail, nothing is generated and 0 is returned.
        boolean doReverb = wet > 0.001f && reverbDirty;
        boolean doEcho = echoLvl > 0.001f && reverbDirty;
        if (!doReverb && !doEcho) return 0;

        float fb = decay > 0.88f ? 0.88f : decay;
        final float d1 = 0.20f + 0.30f * damp;
        final float d2 = 1f - d1;
        final float invComb = 1f / comb.length;
        int peak = 0;

        for (int i = 0; i < n; i++) {
            float out = 0f;
            if (doReverb) {
                float acc = 0f;
                for (int c = 0; c < comb.length; c++) {
                    float[] b = comb[c];
                    int idx = combIdx[c];
                    float yc = b[idx];
                    combStore[c] = yc * d2 + combStore[c] * d1;
                    // Only feedback is written here, so the comb output decays by roughly fb per
                    // loop.
                    b[idx] = combStore[c] * fb; // no input = pure decay tail
                    idx++;
                    if (idx >= b.length) idx = 0;
                    combIdx[c] = idx;
                    acc += yc;
                }
                float y = acc * invComb;
                for (int a = 0; a < ap.length; a++) {
                    float[] b = ap[a];
                    int idx = apIdx[a];
                    float delayed = b[idx];
                    float val = -y + delayed;
                    b[idx] = y + delayed * 0.5f;
                    idx++;
                    if (idx >= b.length) idx = 0;
                    apIdx[a] = idx;
                    y = val;
                }
                // No dry term appears here because there is no input during the outro.
                out += y * wet;
            }
            if (doEcho) {
                float dly = echoBuf[echoIdx];
                echoBuf[echoIdx] = dly * 0.30f; // no input feed, pure decay
                echoIdx++;
                if (echoIdx >= echoBuf.length) echoIdx = 0;
                out += dly * echoLvl * 0.6f;
            }
            int s = Math.round(out);
            if (s > 32767) s = 32767;
            else if (s < -32768) s = -32768;
            buf[i] = (short) s;
            // The absolute value of the clamped int is taken before the peak comparison, so -32768
            // is safe here.
            int abs = s < 0 ? -s : s;
            if (abs > peak) peak = abs;
        }
        // A peak below 8 counts as silent. Buffers are zeroed so the long low-level residue is
        // dropped and later calls return 0.
        if (peak < 8) {
            clearReverb();
            reverbDirty = false;
        }
        return peak;
    }

    /**
     * Indices are left as they are; only contents are zeroed, which is enough because all-zero
     * buffers give silence from any position.
     */
    private void clearReverb() {
        for (float[] c : comb) Arrays.fill(c, 0f);
        for (float[] a : ap) Arrays.fill(a, 0f);
        Arrays.fill(echoBuf, 0f);
        Arrays.fill(combStore, 0f);
    }
}
