package com.rentelin.ep.modules.voice;

import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.NametagModClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusSignal;

/**
 * capture mono s16le -> co 20ms encoder Opus -> VoiceClient.sendAudio().
 * PTT/VAD reguluje shouldSend().
 */
public final class VoiceCapture {
    public static final int SAMPLE_RATE = 48000;
    public static final int CHANNELS = 1;
    //20ms frame -- domyslna wartosc; faktyczny rozmiar ustalany w start() wg otwartego rate.
    public static final int FRAME_MS = 20;
    /**
     * 48000 * 20 / 1000 = 960 samples, 1920 bytes as 16-bit mono.
     */
    public static final int FRAME_SAMPLES_48K = SAMPLE_RATE * FRAME_MS / 1000;  //960
    public static final int FRAME_BYTES_48K = FRAME_SAMPLES_48K * 2;
    /**
     * Encode output buffer is sized so any single packet fits.
     */
    public static final int MAX_OPUS_BYTES = 1275;  //Opus max packet

    //format bazowy 48k -- uzywany do listowania urzadzen wejsciowych.
    public static final AudioFormat FORMAT = new AudioFormat(
        AudioFormat.Encoding.PCM_SIGNED, SAMPLE_RATE, 16, CHANNELS, 2, SAMPLE_RATE, false);

    //rate probowane po kolei gdy 48k nie wchodzi
    private static final int[] CANDIDATE_RATES = {48000, 24000, 16000, 12000, 8000};
    //aktualne negocjowane rate + frame size -- volatile zeby captureLoop po start()
    //widzial nowe wartosci (start() ustawia w swoim threadzie, captureLoop czyta w swoim)
    private volatile int actualSampleRate = SAMPLE_RATE;
    private volatile int actualFrameSamples = FRAME_SAMPLES_48K;
    private volatile int actualFrameBytes = FRAME_BYTES_48K;
    public int frameSamples() { return actualFrameSamples; }
    public int frameBytes() { return actualFrameBytes; }
    public int sampleRate() { return actualSampleRate; }
    public static final int FRAME_SAMPLES = FRAME_SAMPLES_48K;
    public static final int FRAME_BYTES = FRAME_BYTES_48K;
    private final VoiceClient client;

    private final AtomicBoolean micEnable = new AtomicBoolean(true);

    private final AtomicReference<TargetDataLine> tdl = new AtomicReference<>();
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean pttHeld = new AtomicBoolean(false);
    private volatile float lastLevel = 0f;

    private OpusEncoder encoder;
    private Thread captureThread;

    public VoiceCapture(VoiceClient client) { this.client = client; }

    public void setPttHeld(boolean held) { pttHeld.set(held); }

    public void setMicEnabled(boolean enable) { micEnable.set(enable); }
    public boolean isMicEnabled() { return micEnable.get(); }

    public boolean isRunning() { return running.get(); }

    public float getLastLevel() { return lastLevel; }

    public boolean isCurrentlyTransmitting() { return running.get() && micEnable.get() && shouldSend(); }

    /** start capture. preferredDeviceName = null -> default microphone.
     *  AUTO-FALLBACK: jezeli 48k nie wchodzi, cykluje przez CANDIDATE_RATES az ktorys
     *  sie otworzy. actualSampleRate/actualFrameSamples ustawiane po sukcesie. */
    public synchronized boolean start(String preferredDeviceName) {
        // Repeat start is a no-op returning true; the device name is then ignored.
        if (running.get()) return true;
        try {
            Mixer.Info mixerInfo = findInputMixer(preferredDeviceName);
            //probuj rate po rate -- pierwszy co wchodzi wins
            TargetDataLine line = null;
            AudioFormat okFmt = null;
            StringBuilder errs = new StringBuilder();
            // Rates are tried highest first; the first line that opens and starts is kept.
            for (int rate : CANDIDATE_RATES) {
                AudioFormat f = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED, rate, 16, CHANNELS, 2, rate, false);
                DataLine.Info info = new DataLine.Info(
                    TargetDataLine.class, f);
                try {
                    TargetDataLine candidate;
                    if (mixerInfo != null) {
                        candidate = (TargetDataLine) AudioSystem.getMixer(mixerInfo).getLine(info);
                    } else {
                        candidate = (TargetDataLine) AudioSystem.getLine(info);
                    }
                    // Line buffer holds four 20 ms frames; at 16000 Hz that is 320 * 2 * 4 = 2560
                    // bytes.
                    int bufBytes = (rate * FRAME_MS / 1000) * 2 * 4; //4 frames headroom
                    candidate.open(f, bufBytes);
                    candidate.start();
                    line = candidate;
                    okFmt = f;
                    break;
                } catch (Throwable e) {
                    errs.append(rate).append("Hz: ").append(e.getClass().getSimpleName()).append("; ");
                }
            }
            if (line == null || okFmt == null) {
                AuditLog.log("[ExtremePlus Voice] capture start FAILED, zaden sample rate nie zadzialal: " + errs);
                return false;
            }
            //real negotiated state
            actualSampleRate = (int) okFmt.getSampleRate();
            // Frame length stays 20 ms at every rate, e.g. 16000 Hz gives 320 samples, 640 bytes.
            actualFrameSamples = actualSampleRate * FRAME_MS / 1000;
            actualFrameBytes = actualFrameSamples * 2;
            tdl.set(line);
            // Encoder is built for the negotiated rate; all listed rates are ones Opus accepts.
            encoder = new OpusEncoder(actualSampleRate, CHANNELS, OpusApplication.OPUS_APPLICATION_VOIP);
            encoder.setBitrate(24000);
            encoder.setComplexity(7);
            encoder.setSignalType(OpusSignal.OPUS_SIGNAL_VOICE);
            // running is set only after encoder and line are ready, since captureLoop uses both
            // without null checks.
            running.set(true);
            captureThread = new Thread(this::captureLoop, "EP-VoiceCapture");
            captureThread.setDaemon(true);
            captureThread.start();
            AuditLog.log("[ExtremePlus Voice] capture started, device=" + (mixerInfo != null ? mixerInfo.getName() : "<default>") + ", actualRate=" + actualSampleRate);
            return true;
        } catch (Throwable t) {
            AuditLog.log("[ExtremePlus Voice] capture start FAILED: " + t);
            // Releases any half-open line after an unexpected failure.
            stop();
            return false;
        }
    }

    public synchronized void stop() {
        // Cleared first so captureLoop exits its read loop; closing the line also unblocks a
        // pending read.
        running.set(false);
        TargetDataLine line = tdl.getAndSet(null);
        if (line != null) {
            try { line.stop(); line.close(); } catch (Exception ignored) {}
        }
        encoder = null;
        captureThread = null;
        lastLevel = 0f;
        VoiceState.micLevel = 0f;
    }

    private void captureLoop() {
        // Sizes and the line are copied once; a later start after stop spawns a new loop with fresh
        // values, and this one ends when it sees another line.
        TargetDataLine own = tdl.get();
        int frameBytesLocal = actualFrameBytes;
        int frameSamplesLocal = actualFrameSamples;
        byte[] buf = new byte[frameBytesLocal];
        short[] pcm = new short[frameSamplesLocal];
        byte[] opus = new byte[MAX_OPUS_BYTES];
        try {
            while (running.get()) {
                TargetDataLine line = tdl.get();
                if (line == null || line != own) break;
                int read = 0;
                while (read < frameBytesLocal && running.get()) {
                    int n = line.read(buf, read, frameBytesLocal - read);
                    // Zero or negative read ends the thread without logging.
                    if (n <= 0) return; // linia zamknieta / blad odczytu -> koniec petli
                    read += n;
                }
                if (!running.get()) break;
                //konwersja short[] (LE signed) + jednoczesny poziom. micGain skaluje
                //przed VAD/encode/metering - 1.0 = pass-through.
                float micGain = VoiceConfig.get().micGain;
                // Sum of absolute values, so lastLevel is the mean absolute level over 0..1, not an
                // RMS. A 960-sample frame peaks at 960 * 32768, which fits in int.
                int absSum = 0;
                int peak = 0;
                for (int i = 0, j = 0; i < frameSamplesLocal; i++, j += 2) {
                    int s = (buf[j] & 0xFF) | (buf[j + 1] << 8);
                    if (micGain != 1f) {
                        s = Math.round(s * micGain);
                        // Gain results are clamped to the 16-bit range before being stored.
                        if (s > 32767) s = 32767; else if (s < -32768) s = -32768;
                    }
                    pcm[i] = (short) s;
                    int a = Math.abs(s);
                    absSum += a;
                    if (a > peak) peak = a;
                }
                // Computed before shouldSend because VAD mode compares this value against the
                // threshold.
                lastLevel = (float) absSum / frameSamplesLocal / 32768f;
                //wskaznik poziomu mikrofonu: peak -> 0..1
                VoiceState.micLevel = peak / 32768f;

                // Metering still updates while not transmitting.
                if (!shouldSend()) continue;

                try {
                    int n = encoder.encode(pcm, 0, frameSamplesLocal, opus, 0, opus.length);
                    if (n > 0) {
                        // Copy trims the packet to its real length because the opus buffer is
                        // reused each frame.
                        byte[] copy = new byte[n];
                        System.arraycopy(opus, 0, copy, 0, n);
                        sendCurrentFrame(copy);
                    }
                } catch (Throwable ignored) {}
            }
        } catch (Throwable t) {
            AuditLog.log("[ExtremePlus Voice] capture loop crashed: " + t);
        }
    }

    private boolean shouldSend() {
        if (!micEnable.get()) return false;
        if (!VoiceState.canSpeak) return false; //mowienie zablokowane -> milcz
        VoiceConfig.Mode m = VoiceConfig.get().mode;
        if (m == VoiceConfig.Mode.PTT) return pttHeld.get();
        return lastLevel >= VoiceConfig.get().voiceActivityThreshold;
    }

    private void sendCurrentFrame(byte[] opus) {
        class_310 mc = class_310.method_1551();
        // Frames are dropped while not in a world.
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) return;
        //VERSION GATE: klient ponizej minVoiceVersion nie wysyla audio.
        if (!VoiceState.isMyVersionOkForVoice()) {
            //info w czacie (max raz/30s) zeby user wiedzial czemu cicho
            warnVersionTooOld(mc);
            return;
        }
        long worldHash = computeWorldHash(mc);
        long subServerHash = computeSubServerHash(mc);
        double x = mc.field_1724.method_23317();
        double y = mc.field_1724.method_23318();
        double z = mc.field_1724.method_23321();
        //hearRange z configu. 0 lub mniej = domyslne 48.
        int myRange = VoiceConfig.get().hearRange;
        // Non-positive hearRange falls back to 48.
        if (myRange <= 0) myRange = 48;
        client.sendAudio(worldHash, x, y, z, opus, myRange, subServerHash);
    }

    /** rate-limited hint kiedy user probuje gadac na VC ale jego mod za stary. */
    private static long lastTooOldMs = 0L;
    private static void warnVersionTooOld(class_310 mc) {
        long now = System.currentTimeMillis();
        // Warning is shown at most once per 30 s; the timestamp updates before the player check,
        // so a skipped warning still starts the wait.
        if (now - lastTooOldMs < 30_000L) return;
        lastTooOldMs = now;
        if (mc.field_1724 == null) return; //jeszcze nie w swiecie - pomin
        String mine = NametagModClient.MOD_VERSION;
        String min = VoiceState.minVoiceVersion;
        mc.field_1724.method_7353(class_2561.method_43470(
            "§c[ExtremePlus Voice] Twoja wersja moda (" + mine + ") jest za stara aby gadac na VC. Wymagana minimalna: §e" + min + "§c. Zaktualizuj mod (auto-update powinno pobrac DEV) i zrestartuj gre."), false);
    }

    /** world id = hash pelnego id wymiaru XOR (hash namespace'u << 32). 0 gdy brak swiata. */
    public static long computeWorldHash(class_310 mc) {
        if (mc == null || mc.field_1687 == null) return 0L;
        class_1937 lvl = mc.field_1687;
        // Namespace hash goes to the upper 32 bits; the int-to-long cast sign-extends the full-id
        // hash, so negative hashes also flip those upper bits.
        return ((long) lvl.method_27983().method_29177().toString().hashCode())
            ^ ((long) lvl.method_27983().method_29177().method_12836().hashCode() << 32);
    }

    /** sub-server hash - obecnie zawsze 0. */
    public static long computeSubServerHash(class_310 mc) {
        return 0L;
    }

    /** lista input mixerow (capture). */
    public static List<String> listInputDevices() {
        List<String> out = new ArrayList<>();
        DataLine.Info info = new DataLine.Info(
            TargetDataLine.class, FORMAT);
        for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
            try {
                if (AudioSystem.getMixer(mi).isLineSupported(info)) out.add(mi.getName());
            } catch (Exception ignored) {}
        }
        return out;
    }

    private static Mixer.Info findInputMixer(String preferredName) {
        // Null, empty, or an unmatched name all mean the system default line.
        if (preferredName == null || preferredName.isEmpty()) return null;
        for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
            if (preferredName.equals(mi.getName())) return mi;
        }
        return null;
    }
}
