/*
 * Checks, without a running game, VoiceServerGate's host matching, VoiceState's version
 * comparison, VoiceConfig's range cap and per-player gain, and VoiceDsp's echo, muffle and reverb.
 * The range test changes the shared VoiceConfig.get() instance and VoiceState.adminMaxRange, and
 * it restores both in finally.
 */
package com.rentelin.ep.modules.voice;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the voice jobs rest on: the server gate, the version gate, range caps, local mutes and the DSP. */
class VoiceRulesTest {

    @Test
    void serverGateMatchesTheAllowlistWithPortAndSubdomains() {
        // Matching ignores case and a :port and accepts subdomains, but it needs a dot boundary:
        // "evilvoicegate.example", a trailing ".evil" and an empty host all fail.
        assertTrue(VoiceServerGate.matches("play.voicegate.example"));
        assertTrue(VoiceServerGate.matches("VoiceGate.Example:25565"));
        assertTrue(VoiceServerGate.matches("eu.play.voicegate.example"));
        assertFalse(VoiceServerGate.matches("evilvoicegate.example"));
        assertFalse(VoiceServerGate.matches("voicegate.example.evil"));
        assertFalse(VoiceServerGate.matches(""));
    }

    @Test
    void versionGateComparesMajorMinorPatchNumerically() {
        // Parts compare as numbers, so 10 > 9. A "-beta" suffix on an equal version still passes,
        // and an empty requirement passes. A missing patch (1.2 against 1.2.1) fails, and so does
        // an empty version.
        assertTrue(VoiceState.isVersionAtLeast("1.10.0", "1.9.5"));
        assertTrue(VoiceState.isVersionAtLeast("1.2.3-beta", "1.2.3"));
        assertTrue(VoiceState.isVersionAtLeast("0.0.1", ""), "no requirement");
        assertFalse(VoiceState.isVersionAtLeast("1.2", "1.2.1"));
        assertFalse(VoiceState.isVersionAtLeast("", "1.0.0"));
    }

    @Test
    void hearRangeIsCappedByTheAdminLimitAndLocalMuteIsZeroGain() {
        VoiceConfig cfg = VoiceConfig.get();
        try {
            // adminMaxRange 0 means no admin limit: 200 is cut to 128, and 0 falls back to 48.
            // With a limit of 32, the unset range (48) becomes 32, while 20 stays 20.
            VoiceState.adminMaxRange = 0;
            cfg.hearRange = 200;
            assertEquals(128, cfg.effectiveHearRange(), "no admin limit: 128");
            cfg.hearRange = 0;
            assertEquals(48, cfg.effectiveHearRange(), "unset: 48");
            VoiceState.adminMaxRange = 32;
            assertEquals(32, cfg.effectiveHearRange());
            cfg.hearRange = 20;
            assertEquals(20, cfg.effectiveHearRange());
        } finally {
            VoiceState.adminMaxRange = 0;
            cfg.hearRange = 48;
        }
        // Gains are keyed by UUID without regard to case: 0 counts as muted, and 1.5 comes back as
        // set and is not muted.
        String u = "0A0B0C0D-0000-0000-0000-000000000001";
        assertFalse(cfg.isMuted(u.toLowerCase()));
        cfg.setGainFor(u, 0f);
        assertTrue(cfg.isMuted(u.toLowerCase()), "keys are case-insensitive UUIDs");
        cfg.setGainFor(u, 1.5f);
        assertEquals(1.5f, cfg.gainFor(u.toLowerCase()));
        assertFalse(cfg.isMuted(u));
    }

    @Test
    void echoRepeatsTheDryVoiceAfter5400SamplesAtDecreasingLevels() {
        VoiceDsp dsp = new VoiceDsp();
        short[] all = new short[960 * 13];
        short[] frame = new short[960];
        frame[0] = 10000;
        // One impulse of 10000 at sample 0 with echo on (fifth argument 1f) is followed by 12
        // silent frames, 12480 samples in all, which covers both repeats.
        dsp.process(frame, 960, 0f, 0.7f, 0.5f, 1f, 0f);
        System.arraycopy(frame, 0, all, 0, 960);
        for (int f = 1; f < 13; f++) {
            short[] silence = new short[960];
            dsp.process(silence, 960, 0f, 0.7f, 0.5f, 1f, 0f);
            System.arraycopy(silence, 0, all, f * 960, 960);
        }
        // The dry sample passes unchanged, the repeats land exactly at 5400 (6000) and 10800
        // (1800), and sample 5399 shows nothing arrives early.
        assertEquals(10000, all[0]);
        assertEquals(6000, all[5400]);
        assertEquals(1800, all[10800]);
        assertEquals(0, all[5399]);
    }

    @Test
    void muffleDarkensHighFrequenciesAndReverbLeavesATailThatDiesOut() {
        // Compared with the same tone unmuffled, 8 kHz must fall below 25% of its RMS, while 100
        // Hz keeps over 60%.
        assertTrue(rmsAfter(8000, 0.85f) < 0.25 * rmsAfter(8000, 0f), "8 kHz is muffled");
        assertTrue(rmsAfter(100, 0.85f) > 0.6 * rmsAfter(100, 0f), "100 Hz passes, a little quieter");

        VoiceDsp dsp = new VoiceDsp();
        short[] frame = sine(440, 960);
        short[] dry = frame.clone();
        dsp.process(frame, 960, 0f, 0.7f, 0.5f, 0f, 0f);
        // With reverb, echo and muffle all 0, the buffer must come back unchanged.
        assertArrayEquals(dry, frame, "all effects off: untouched");
        dsp.process(frame, 960, 0.6f, 0.7f, 0.5f, 0f, 0f);
        int frames = 0, peak;
        // processTail returns each tail frame's peak and is called until that peak reaches 0,
        // which must take more than 3 and fewer than 200 frames (60 ms to 4 s at 960 samples per
        // 20 ms).
        short[] tail = new short[960];
        while ((peak = dsp.processTail(tail, 960, 0.6f, 0.7f, 0.5f, 0f)) > 0) frames++;
        assertTrue(frames > 3 && frames < 200, "a tail of " + frames + " frames");
        assertEquals(0, peak);
    }

    static short[] sine(double hz, int n) {
        short[] s = new short[n];
        for (int i = 0; i < n; i++) s[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * i / 48000));
        return s;
    }

    /**
     * The first 960 samples only let the filter settle; RMS is taken over the other 8640 samples.
     */
    static double rmsAfter(double hz, float muffle) {
        VoiceDsp dsp = new VoiceDsp();
        short[] s = sine(hz, 9600);
        short[] warm = new short[960];
        System.arraycopy(s, 0, warm, 0, 960);
        dsp.process(warm, 960, 0f, 0.7f, 0.5f, 0f, muffle);
        short[] rest = new short[8640];
        System.arraycopy(s, 960, rest, 0, 8640);
        dsp.process(rest, rest.length, 0f, 0.7f, 0.5f, 0f, muffle);
        double e = 0;
        for (short v : rest) e += (double) v * v;
        return Math.sqrt(e / rest.length);
    }
}
