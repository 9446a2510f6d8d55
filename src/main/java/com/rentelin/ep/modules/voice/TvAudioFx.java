package com.rentelin.ep.modules.voice;

import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * akustyka dla dzwieku TV. okluzja + efekty (reverb/echo/underwater) liczone z
 * POZYCJI TV wzgledem gracza, z parametrami otoczenia z VoiceAcoustics.
 */
public final class TvAudioFx {
    private TvAudioFx() {}

    /** stan DSP + okluzji per-TV. */
    public static final class Unit {
        /**
         * Each Unit owns its own VoiceDsp, so reverb and echo tails of one TV never bleed into
         * another.
         */
        final VoiceDsp dsp = new VoiceDsp();
        /**
         * Written by setPos from one thread and read by process on another, hence volatile; hasPos
         * is set last so a reader seeing true also sees the coordinates.
         */
        volatile double x, y, z;
        volatile boolean hasPos = false;
        float occlusion = 0f;
        boolean underwater = false;
        long lastMs = 0;
        /**
         * Reused sample buffer; grown only when a chunk is larger, never shrunk.
         */
        short[] sbuf = new short[0];
    }

    public static Unit unit() { return new Unit(); }

    public static void setPos(Unit u, double x, double y, double z) {
        u.x = x; u.y = y; u.z = z;
        u.hasPos = true;
    }

    /**
     * przepuszcza pcm16 mono (little-endian) przez okluzje + reverb + echo + underwater, w miejscu.
     * no-op (nietkniete) jak brak pozycji / brak swiata / nic do obrobki.
     */
    public static void process(Unit u, byte[] chunk, int len) {
        // Fewer than 2 bytes holds no full 16-bit sample, so the chunk is left untouched.
        if (u == null || !u.hasPos || len < 2) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        // okluzja + underwater z POZYCJI TV (cache ~400ms)
        long now = System.currentTimeMillis();
        // Occlusion raycast and water lookup run at most once per 400 ms per unit; between
        // refreshes the cached occlusion and underwater are reused.
        if (now - u.lastMs > 400) {
            u.lastMs = now;
            VoiceAcoustics.refreshEnv(mc);
            // Source point is lifted one block above the stored position, and the water check uses
            // the same point.
            class_243 src = new class_243(u.x, u.y + 1.0, u.z);
            u.occlusion = VoiceAcoustics.occlusion(mc.field_1687, mc.field_1724.method_33571(), src);
            u.underwater = VoiceAcoustics.underwaterAt(mc.field_1687, u.x, u.y + 1.0, u.z);
        }
        float muffle = u.occlusion;
        float wet, echo;
        if (VoiceAcoustics.fxOn) {
            wet = VoiceAcoustics.envWet;
            echo = VoiceAcoustics.envEcho;
            // Underwater on either side forces a muffle floor of 0.85 but never lowers a stronger
            // occlusion.
            if ((VoiceAcoustics.listenerUnderwater || u.underwater) && muffle < 0.85f) muffle = 0.85f;
        } else { wet = 0f; echo = 0f; }
        // nic do obrobki - zostaw audio nietkniete
        if (wet <= 0.001f && echo <= 0.001f && muffle <= 0.001f) return;

        // An odd trailing byte is ignored and left unchanged.
        int nSamp = len / 2;
        if (u.sbuf.length < nSamp) u.sbuf = new short[nSamp];
        short[] s = u.sbuf;
        // Low byte is masked to avoid sign extension; the high byte keeps its sign, e.g. bytes
        // 0x34,0xFF give 0xFF34 = -204.
        for (int i = 0; i < nSamp; i++) s[i] = (short) ((chunk[2 * i] & 0xFF) | (chunk[2 * i + 1] << 8));
        u.dsp.process(s, nSamp, wet, VoiceAcoustics.envDecay, VoiceAcoustics.envDamp, echo, muffle);
        for (int i = 0; i < nSamp; i++) {
            short v = s[i];
            chunk[2 * i] = (byte) (v & 0xFF);
            chunk[2 * i + 1] = (byte) ((v >> 8) & 0xFF);
        }
    }
}
