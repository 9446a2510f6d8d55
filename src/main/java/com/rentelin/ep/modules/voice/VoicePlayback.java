package com.rentelin.ep.modules.voice;

import com.rentelin.nametagmod.AuditLog;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3419;

import io.github.jaredmdobson.concentus.OpusDecoder;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALUtil;
import org.lwjgl.openal.EnumerateAllExt;
import org.lwjgl.system.MemoryUtil;

/**
 * Klient-side playback glosu z innych graczy. Na kazdy {@link UUID} trzyma
 * osobne: OpusDecoder, OpenAL source i VoiceDsp.
 *
 * <p><b>Per-user gain</b> jest mnozony bezposrednio na probkach PCM
 * (z przycieciem do zakresu short), a gain source'a w OpenAL kompensuje
 * globalny suwak glosnosci MC.
 */
public final class VoicePlayback {

    /**
     * Concurrent map because onAudio may run off the tick thread while tick iterates and removes
     * entries; the iterator tolerates concurrent inserts.
     */
    private final ConcurrentHashMap<UUID, Speaker> speakers = new ConcurrentHashMap<>();
    private final AtomicBoolean enabled = new AtomicBoolean(true);

    /** Brak pakietow przez N ms (i nic nie gra) — uznaj ze gracz przestal mowic, dispose source. */
    private static final long SPEAKER_TTL_MS = 3000L;

    /** Wlasny (izolowany) kontekst audio. 0 = wspoldziel z MC (default output). */
    private long ourDevice = 0L;
    private long ourContext = 0L;
    private volatile String currentOutputDevice = null; // null = default z MC
    // Cache efektow srodowiskowych z VoiceAcoustics — odswiezany w tick(),
    // czytany przy obrobce kazdego bufora speakera.
    private volatile float envWet = 0f, envDecay = 0.72f, envDamp = 0.5f, envEcho = 0f;
    private volatile boolean listenerUnderwater = false;
    private long lastEnvMs = 0L;

    public void setEnabled(boolean en) { enabled.set(en); }
    public boolean isEnabled() { return enabled.get(); }

    public String currentOutputDevice() { return currentOutputDevice; }

    /**
     * Przelacza wyjscie audio glosow na wybrane urzadzenie.
     * {@code null}/""/"&lt;systemowe default&gt;" = domyslne (wspoldzielone z MC).
     * Niedostepne urzadzenie albo blad → zostaje default. Bezpieczne dla wywolan
     * z UI — sam nic nie propaguje. Zamyka wszystkie aktywne source.
     */
    public synchronized void selectOutputDevice(String name) {
        boolean useDefault = (name == null || name.isEmpty() || "<systemowe default>".equals(name));
        // Early returns keep a repeated selection from tearing down every speaker and source for
        // nothing.
        if (useDefault && currentOutputDevice == null && ourContext == 0L) return;          // juz default
        if (!useDefault && name.equals(currentOutputDevice)) return;    // juz to urzadzenie

        // 1) Zwolnij caly stan pod starym kontekstem, zanim zostanie zamkniety.
        long cur = 0L;
        if (ourContext != 0L) { cur = ALC10.alcGetCurrentContext(); ALC10.alcMakeContextCurrent(ourContext); }
        for (Speaker sp : speakers.values()) sp.dispose();
        speakers.clear();
        if (ourContext != 0L) {
            // Detaching the context first, because a context that is still current cannot be
            // destroyed cleanly; then the game's context is current again.
            try { ALC10.alcMakeContextCurrent(0L); } catch (Throwable ignored) {}
            try { ALC10.alcDestroyContext(ourContext); } catch (Throwable ignored) {}
            try { ALC10.alcMakeContextCurrent(cur); } catch (Throwable ignored) {}
            ourContext = 0L;
        }
        if (ourDevice != 0L) {
            try { ALC10.alcCloseDevice(ourDevice); } catch (Throwable ignored) {}
            ourDevice = 0L;
        }
        // Cleared before the attempt so any failed open below leaves the state reading as default.
        currentOutputDevice = null;
        if (useDefault) {
            currentOutputDevice = null;
            AuditLog.log("[ExtremePlus Voice] output: default (shared z MC)");
            return;
        }
        // 2) Dopiero teraz otworz nowy device i kontekst.
        try {
            ourDevice = ALC10.alcOpenDevice(name);
            if (ourDevice == 0L) {
                AuditLog.log("[ExtremePlus Voice] alcOpenDevice('" + name + "') failed - zostaje default");
                return;
            }
            // On context failure the device is closed here so that it never stays open without a
            // context.
            ourContext = ALC10.alcCreateContext(ourDevice, (int[]) null);
            if (ourContext == 0L) {
                ALC10.alcCloseDevice(ourDevice);
                ourDevice = 0L;
                AuditLog.log("[ExtremePlus Voice] alcCreateContext failed - zostaje default");
                return;
            }
            // Capabilities are created with our context current, then the previous one (normally
            // the game's) is restored so game audio keeps using its own context.
            long prev = ALC10.alcGetCurrentContext();
            ALC10.alcMakeContextCurrent(ourContext);
            AL.createCapabilities(ALC.createCapabilities(ourDevice));
            ALC10.alcMakeContextCurrent(prev);
            currentOutputDevice = name;
            AuditLog.log("[ExtremePlus Voice] output device switched -> " + name);
        } catch (Throwable t) {
            AuditLog.log("[ExtremePlus Voice] selectOutputDevice failed: " + t);
            // sprzatanie
            if (ourContext != 0L) { try { ALC10.alcDestroyContext(ourContext); } catch (Throwable ignored) {}; ourContext = 0L; }
            if (ourDevice != 0L)  { try { ALC10.alcCloseDevice(ourDevice);    } catch (Throwable ignored) {}; ourDevice = 0L; }
            currentOutputDevice = null;
        }
    }

    /** Przyjmuje pakiet Opus od nadawcy: dekoduje, liczy poziom i gain, kolejkuje PCM.
     *  Bez wywolan AL — bufory trafiaja do OpenAL dopiero w {@link #tick()}. */
    public void onAudio(UUID sender, double x, double y, double z, byte[] opus, int senderRange) {
        if (!enabled.get()) return;
        if (sender == null) return;
        String uuidStr = sender.toString();
        // An empty or null payload is a mute marker: the sender shows as muted-speaking and
        // nothing is decoded.
        if (opus == null || opus.length == 0) {
            VoiceState.markMutedSpeaking(uuidStr);
            return;
        }
        // ─── Lokalne mutowanie ───────────────────────────────────────────
        // Sprawdzane zanim powstanie Speaker / dekoder, zeby wyciszony gracz
        // nie zajmowal zasobow OpenAL.
        if (VoiceState.isGloballyMuted(uuidStr)) return;
        if (VoiceConfig.get().isMuted(uuidStr)) return;
        // Nadawca musi byc na liscie graczy — inaczej dowolne UUID tworzylyby
        // osobne source'y OpenAL.
        class_310 mc = class_310.method_1551();
        // Requires a client player with a connection and the sender in its player list; packets
        // from unknown UUIDs are dropped before a Speaker is created.
        if (mc == null || mc.field_1724 == null || mc.field_1724.field_3944 == null
                || mc.field_1724.field_3944.method_2871(sender) == null) return;
        // Oznacz gracza jako mowiacego od razu, niezaleznie od dekodera.
        VoiceState.markSpeaking(uuidStr);
        // ─────────────────────────────────────────────────────────────────

        Speaker sp = speakers.computeIfAbsent(sender, Speaker::new);
        sp.x = x; sp.y = y; sp.z = z;
        sp.senderRange = senderRange;   // per-sender range od servera
        sp.lastPacketMs = System.currentTimeMillis();
        if (sp.decoder == null) return;  // dekoder nie istnieje -> dalej nie ma sensu

        try {
            // 960 samples is 20 ms of mono audio at 48000 Hz, the largest frame this buffer
            // accepts.
            short[] pcm = new short[VoiceCapture.FRAME_SAMPLES];
            int decoded = sp.decoder.decode(opus, 0, opus.length, pcm, 0, pcm.length, false);
            if (decoded <= 0) return;

            // Szczytowa amplituda ramki, znormalizowana do [0..1] — dla wskaznika w HUD.
            int peak = 0;
            for (int i = 0; i < decoded; i++) {
                int a = Math.abs(pcm[i]);
                if (a > peak) peak = a;
            }
            // Dividing by 32768 maps a full-scale peak to 1.0; a frame with peak 16384 gives 0.5.
            VoiceState.setSpeakerLevel(uuidStr, peak / 32768f);

            // Programowy gain: per-user * glosnosc * auto-level, mnozony na probkach
            // z przycieciem do zakresu short.
            //
            // Auto-level (AGC): wygladzany RMS ramek powyzej progu ciszy (ciche ramki
            // nie zmieniaja estymaty); gain dazy do celu 3200 RMS, ograniczony do [0.5 .. 5.0].
            float normGain = 1f;
            if (VoiceConfig.get().autoLevel) {
                double energy = 0.0;
                for (int i = 0; i < decoded; i++) { double s = pcm[i]; energy += s * s; }
                float rms = (float) Math.sqrt(energy / decoded);
                final float GATE_RMS = 220f;     // prog ciszy
                if (rms > GATE_RMS) {
                    // The first loud frame seeds the estimate directly; after that each frame
                    // moves it 6% toward its RMS, so a 2000 estimate with a 4000 frame becomes
                    // 2120.
                    sp.agcRms = sp.agcRms <= 0 ? rms : sp.agcRms * 0.94f + rms * 0.06f;
                }
                // Stays at the previous gain until some frame has passed the gate, so silence
                // never pushes the gain up.
                if (sp.agcRms > 1f) {
                    float t = 3200f / sp.agcRms;   // docelowy RMS
                    if (t < 0.5f) t = 0.5f; else if (t > 5f) t = 5f;
                    // Moves 8% of the way per frame: gain 1.0 with target 5.0 becomes 1.32 after
                    // one frame.
                    sp.agcGain += (t - sp.agcGain) * 0.08f;     // plynne dochodzenie do celu
                }
                normGain = sp.agcGain;
            }
            float swGain = VoiceConfig.get().gainFor(uuidStr) * VoiceConfig.get().volume * normGain;
            // Skipped at exactly 1.0 to avoid a pointless pass; any other value is rounded and
            // clamped, so loud gain saturates instead of wrapping.
            if (swGain != 1.0f) {
                for (int i = 0; i < decoded; i++) {
                    int s = Math.round(pcm[i] * swGain);
                    if (s > 32767) s = 32767;
                    else if (s < -32768) s = -32768;
                    pcm[i] = (short) s;
                }
            }

            // Full 960-sample array is queued even when fewer samples were decoded; tick buffers
            // the whole array.
            sp.pendingPcm.offer(pcm);
        } catch (Throwable ignored) {
        }
    }

    /** Ustawia listenera, kolejkuje zdekodowane PCM do source'ow, dogenerowuje ogony
     *  efektow i usuwa nieaktywnych speakerow. */
    public void tick() {
        if (!enabled.get()) return;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;

        // With no current context, such as before the game's audio starts, no AL call is made this
        // tick.
        if (ALC10.alcGetCurrentContext() == 0L) return; // brak kontekstu AL

        // Przelacz na nasz kontekst (jesli utworzony przez selectOutputDevice) — source'y
        // speakerow naleza do niego.
        long mcCtx = ALC10.alcGetCurrentContext();
        boolean customCtx = (ourContext != 0L);
        // Our sources live only in our context, so every AL call below must run with it current;
        // the finally block restores the game's context.
        if (customCtx) ALC10.alcMakeContextCurrent(ourContext);
        try {
        // 1. Pozycja listenera. Blad tutaj nie moze pominac obslugi speakerow.
        try { updateListener(mc); } catch (Throwable ignored) {}

        // 2. Per-speaker processing.
        long now = System.currentTimeMillis();
        // Odswiez parametry srodowiska.
        try {
            VoiceAcoustics.refreshEnv(mc);
            envWet = VoiceAcoustics.envWet;
            envDecay = VoiceAcoustics.envDecay;
            envDamp = VoiceAcoustics.envDamp;
            envEcho = VoiceAcoustics.envEcho;
            listenerUnderwater = VoiceAcoustics.listenerUnderwater;
        } catch (Throwable ignored) {}

        Iterator<Map.Entry<UUID, Speaker>> it = speakers.entrySet().iterator();
        while (it.hasNext()) {
            Speaker sp = it.next().getValue();
            // Per-speaker try/catch: blad jednego source'a nie przerywa obslugi pozostalych.
            try {
                float masterMC = mc.field_1690 != null
                        ? mc.field_1690.method_1630(class_3419.field_15250)
                        : 1.0f;
                sp.ensureSource(masterMC);

                // Zaslonienie i zanurzenie nadawcy — liczone raz na ~400ms per speaker.
                if (now - sp.lastEnvMs > 400) {
                    sp.lastEnvMs = now;
                    try { updateSpeakerEnv(mc, sp); } catch (Throwable ignored) {}
                }

                // Zwolnij przetworzone bufory.
                int processed = AL10.alGetSourcei(sp.sourceId, AL10.AL_BUFFERS_PROCESSED);
                // Deletes only buffers OpenAL has finished playing; queued buffers still in use
                // stay.
                while (processed-- > 0) {
                    int buf = AL10.alSourceUnqueueBuffers(sp.sourceId);
                    if (buf != 0) AL10.alDeleteBuffers(buf);
                }

                // Oczekujace PCM do kolejki source'a, po przejsciu przez DSP speakera.
                short[] pcm;
                while ((pcm = sp.pendingPcm.poll()) != null) {
                    applyDsp(sp, pcm);
                    // Off-heap buffer because OpenAL needs direct memory; it is freed right after
                    // upload, since alBufferData copies the data.
                    ShortBuffer sb = MemoryUtil.memAllocShort(pcm.length);
                    try {
                        sb.put(pcm).flip();
                        int buf = AL10.alGenBuffers();
                        AL10.alBufferData(buf, AL10.AL_FORMAT_MONO16, sb, VoiceCapture.SAMPLE_RATE);
                        AL10.alSourceQueueBuffers(sp.sourceId, buf);
                    } finally {
                        MemoryUtil.memFree(sb);
                    }
                }

                // Ogon reverb/echo po koncu mowy: gdy nic nie czeka, kolejka ma < 6 buforow
                // i od ostatniego pakietu minelo 120 ms .. 4 s, dogeneruj do 3 ramek
                // wygasajacego efektu przez VoiceDsp.processTail.
                int backlog = AL10.alGetSourcei(sp.sourceId, AL10.AL_BUFFERS_QUEUED)
                        - AL10.alGetSourcei(sp.sourceId, AL10.AL_BUFFERS_PROCESSED);
                if (VoiceConfig.get().audioFx && sp.tailActive && sp.pendingPcm.isEmpty()) {
                    if (backlog < 6 && now - sp.lastPacketMs > 120L && now - sp.lastPacketMs < 4000L) {
                        final float wetMix = envWet, echoLv = envEcho;
                        for (int f = 0; f < 3; f++) {
                            short[] tbuf = new short[VoiceCapture.FRAME_SAMPLES];
                            int tpeak = sp.dsp.processTail(tbuf, tbuf.length, wetMix, envDecay, envDamp, echoLv);
                            // A zero peak means the effect has fully died out; nothing is queued
                            // and the tail ends.
                            if (tpeak <= 0) { sp.tailActive = false; break; }
                            ShortBuffer tsb = MemoryUtil.memAllocShort(tbuf.length);
                            try {
                                tsb.put(tbuf).flip();
                                int tb = AL10.alGenBuffers();
                                AL10.alBufferData(tb, AL10.AL_FORMAT_MONO16, tsb, VoiceCapture.SAMPLE_RATE);
                                AL10.alSourceQueueBuffers(sp.sourceId, tb);
                            } finally { MemoryUtil.memFree(tsb); }
                            // A peak below 12 is queued as the last frame, then the tail stops.
                            if (tpeak < 12) { sp.tailActive = false; break; }   // ogon prawie cichy
                        }
                    }
                }

                sp.updateMaxDistance();

                // Odleglosc nadawcy od gracza.
                double dxh = sp.x - mc.field_1724.method_23317();
                double dyh = sp.y - mc.field_1724.method_23318();
                double dzh = sp.z - mc.field_1724.method_23321();
                double dist2 = dxh * dxh + dyh * dyh + dzh * dzh;

                // Stereo: pozycja w swiecie (3D). Mono: source wzgledny do listenera,
                // na wprost w tej samej odleglosci.
                if (VoiceConfig.get().stereo) {
                    AL10.alSourcei(sp.sourceId, AL10.AL_SOURCE_RELATIVE, AL10.AL_FALSE);
                    AL10.alSource3f(sp.sourceId, AL10.AL_POSITION,
                            (float) sp.x, (float) sp.y, (float) sp.z);
                } else {
                    AL10.alSourcei(sp.sourceId, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
                    // In mono mode the source sits straight ahead at the real distance, so falloff
                    // still works but direction is lost.
                    AL10.alSource3f(sp.sourceId, AL10.AL_POSITION,
                            0f, 0f, -(float) Math.sqrt(dist2));
                }

                // Range order is sender value, then admin maximum, then 48; updateMaxDistance uses
                // the same chain.
                int range = sp.senderRange > 0 ? sp.senderRange
                        : (VoiceState.adminMaxRange > 0 ? VoiceState.adminMaxRange : 48);
                // Zaslonienie skraca zasieg (1 - 0.8*occ, min 4) i tlumi glos (1 - 0.5*occ) ponizej.
                double effRange = sp.occlusion > 0f
                        ? Math.max(4, range * (1.0f - sp.occlusion * 0.8f)) : range;
                boolean outOfRange = dist2 > effRange * effRange;

                // Gain source'a = 1 / master MC (kompensuje globalny suwak MC), max 4.0;
                // przy master bliskim 0 — cisza.
                float mcMaster = mc.field_1690 != null ? mc.field_1690.method_1630(class_3419.field_15250) : 1.0f;
                float effectiveSource;
                if (mcMaster < 0.01f) {
                    effectiveSource = 0.0f;
                } else {
                    // Master 0.5 gives source gain 2.0; master 0.2 would give 5.0 but is capped at
                    // 4.0 to match AL_MAX_GAIN.
                    effectiveSource = 1.0f / mcMaster;
                    if (effectiveSource > 4.0f) effectiveSource = 4.0f;
                }
                if (outOfRange) effectiveSource = 0.0f;
                // Occlusion 1.0 halves the gain on top of the range cut.
                if (sp.occlusion > 0f) effectiveSource *= (1.0f - 0.5f * sp.occlusion);
                AL10.alSourcef(sp.sourceId, AL10.AL_GAIN, effectiveSource);

                // Auto-play if queued and not playing.
                int state = AL10.alGetSourcei(sp.sourceId, AL10.AL_SOURCE_STATE);
                int queued = AL10.alGetSourcei(sp.sourceId, AL10.AL_BUFFERS_QUEUED);
                // Restarts a source that stopped after running out of buffers once new data is
                // queued.
                if (state != AL10.AL_PLAYING && queued > 0) {
                    AL10.alSourcePlay(sp.sourceId);
                }

                // TTL: brak pakietow, nic nie gra i pusta kolejka -> dispose i usun speakera.
                if (now - sp.lastPacketMs > SPEAKER_TTL_MS && state != AL10.AL_PLAYING && queued == 0) {
                    sp.dispose();
                    it.remove();
                    VoiceState.unmarkSpeaking(sp.uuid.toString());
                }
            } catch (Throwable t) {
                // Blad AL dla tego speakera — usun go; przy kolejnym pakiecie powstanie od nowa.
                try { sp.dispose(); } catch (Throwable ignored) {}
                it.remove();
                VoiceState.unmarkSpeaking(sp.uuid.toString());
            }
        }
        } finally {
            // Przywroc kontekst MC.
            if (customCtx) ALC10.alcMakeContextCurrent(mcCtx);
        }
    }

    private void updateListener(class_310 mc) {
        // Listener na wysokosci oczu gracza.
        class_243 pos = mc.field_1724.method_33571();
        AL10.alListener3f(AL10.AL_POSITION, (float) pos.field_1352, (float) pos.field_1351, (float) pos.field_1350);

        // ORIENTATION: forward (kierunek patrzenia) + up (world up).
        class_243 look = mc.field_1724.method_5720().method_1029();
        float[] orient = new float[] {
            (float) look.field_1352, (float) look.field_1351, (float) look.field_1350,   // forward
            0f, 1f, 0f                                                                  // up
        };
        // Forward vector first, then up, as OpenAL expects for orientation.
        AL10.alListenerfv(AL10.AL_ORIENTATION, orient);
    }

    /**
     * DSP per bufor przed kolejkowaniem: reverb/echo srodowiska (gdy wlaczone audioFx)
     * oraz stlumienie od zaslonienia lub wody. Gdy wszystkie efekty sa zerowe, bufor
     * zostaje bez zmian.
     */
    private void applyDsp(Speaker sp, short[] pcm) {
        VoiceConfig cfg = VoiceConfig.get();
        // Stlumienie od zaslonienia dziala takze przy wylaczonym audioFx.
        float muffle = sp.occlusion;
        float wet = 0f, echo = 0f;
        if (cfg.audioFx) {
            wet = envWet;
            echo = envEcho;
            // Pod woda (sluchacz lub nadawca) — mocne stlumienie.
            if (listenerUnderwater || sp.spkUnderwater) muffle = Math.max(muffle, 0.85f);
        }
        // With all effects off the buffer is left as is and no tail is produced.
        if (wet <= 0.001f && echo <= 0.001f && muffle <= 0.001f) { sp.tailActive = false; return; }
        sp.dsp.process(pcm, pcm.length, wet, envDecay, envDamp, echo, muffle);
        // Ogon generujemy tylko dla reverb/echo, nie dla samego stlumienia.
        sp.tailActive = (wet > 0.001f) || (echo > 0.001f);
    }

    /** Liczy zaslonienie miedzy oczami gracza a nadawca oraz czy nadawca jest pod woda. */
    private void updateSpeakerEnv(class_310 mc, Speaker sp) {
        class_1937 lvl = mc.field_1687;
        // Punkt nadawcy 1 blok nad jego pozycja.
        class_243 spk = new class_243(sp.x, sp.y + 1.0, sp.z);
        sp.occlusion = VoiceAcoustics.occlusion(lvl, mc.field_1724.method_33571(), spk);
        sp.spkUnderwater = VoiceAcoustics.underwaterAt(lvl, sp.x, sp.y + 1.0, sp.z);
    }

    /**
     * Only sources are freed here; our context and device are left as they are.
     */
    public void shutdown() {
        long cur = 0L;
        if (ourContext != 0L) { cur = ALC10.alcGetCurrentContext(); ALC10.alcMakeContextCurrent(ourContext); }
        for (Speaker sp : speakers.values()) sp.dispose();
        speakers.clear();
        if (ourContext != 0L) ALC10.alcMakeContextCurrent(cur);
        currentOutputDevice = null;
    }

    /** Lista urzadzen wyjsciowych audio znalezionych przez OpenAL. Toleruje bledy
     *  LWJGL — gdy nic nie znaleziono, zwraca tylko &lt;default&gt;. */
    public static List<String> listOutputDevices() {
        List<String> out = new ArrayList<>();
        try {
            // najpierw pelna lista urzadzen, w razie braku — podstawowa.
            List<String> devs = ALUtil.getStringList(0L, EnumerateAllExt.ALC_ALL_DEVICES_SPECIFIER);
            if (devs == null || devs.isEmpty()) devs = ALUtil.getStringList(0L, ALC10.ALC_DEVICE_SPECIFIER);
            if (devs != null) for (String s : devs) if (s != null && !s.isEmpty()) out.add(s);
        } catch (Throwable ignored) {}
        // Always returns at least one entry so the UI never shows an empty list.
        if (out.isEmpty()) out.add("<default>");
        return out;
    }

    /** Per-sender speaker. Trzyma kolejke PCM, DSP, dekoder i source OpenAL. */
    private static final class Speaker {
        final UUID uuid;
        final OpusDecoder decoder;
        final Queue<short[]> pendingPcm = new ConcurrentLinkedQueue<>();
        int sourceId = 0;
        double x, y, z;
        int senderRange = 0;  // per-sender range z servera
        long lastPacketMs;
        final VoiceDsp dsp = new VoiceDsp();
        /** Zaslonienie 0..1 i zanurzenie nadawcy (odswiezane raz na ~400ms). */
        float occlusion = 0f;
        boolean spkUnderwater = false;
        long lastEnvMs = 0L;
        /** Czy po ostatnim buforze trzeba dogenerowac ogon reverb/echo (patrz tick). */
        boolean tailActive = false;
        /** AGC auto-level — wygladzony RMS (0 = jeszcze nieustalony) i biezacy gain. */
        float agcRms = 0f;
        float agcGain = 1f;

        Speaker(UUID u) {
            this.uuid = u;
            OpusDecoder d = null;
            try {
                // 48 kHz mono, matching the 960-sample frames and the buffer rate in tick.
                d = new OpusDecoder(VoiceCapture.SAMPLE_RATE, VoiceCapture.CHANNELS);
            } catch (Throwable t) {
                AuditLog.log("[ExtremePlus Voice] OpusDecoder failed for " + u + ": " + t);
            }
            // A null decoder keeps the Speaker usable for position and state; onAudio just skips
            // decoding.
            decoder = d;
            lastPacketMs = System.currentTimeMillis();
        }

        void ensureSource(float masterMC) {
            // Created lazily on the tick thread so that onAudio never calls AL.
            if (sourceId != 0) return;

            sourceId = AL10.alGenSources();
            AL10.alSourcef(sourceId, AL10.AL_GAIN, 1.0f);
            AL10.alSourcef(sourceId, AL10.AL_PITCH, 1.0f);
            AL10.alSourcei(sourceId, AL10.AL_SOURCE_RELATIVE, AL10.AL_FALSE);
            // Parametry odleglosci per source; gain moze przekraczac 1.0 (do 4.0).
            AL10.alSourcef(sourceId, AL10.AL_REFERENCE_DISTANCE, 8.0f);
            // Raised to 4.0 so the volume compensation in tick is not clamped to 1.0.
            AL10.alSourcef(sourceId, AL10.AL_MAX_GAIN, 4.0f);
            AL10.alSourcef(sourceId, AL10.AL_MIN_GAIN, 0.0f);
            updateMaxDistance();
            AL10.alSourcef(sourceId, AL10.AL_ROLLOFF_FACTOR, 1.0f);
        }

        /** Ustawia AL_MAX_DISTANCE wg zasiegu nadawcy (min 8). */
        void updateMaxDistance() {
            if (sourceId == 0) return;
            int r = (senderRange > 0) ? senderRange
                    : (VoiceState.adminMaxRange > 0 ? VoiceState.adminMaxRange : 48);
            // Never below 8, the reference distance, so falloff does not end before it starts.
            AL10.alSourcef(sourceId, AL10.AL_MAX_DISTANCE, Math.max(8, r));
        }

        void dispose() {
            if (sourceId != 0) {
                try {
                    AL10.alSourceStop(sourceId);
                    int processed = AL10.alGetSourcei(sourceId, AL10.AL_BUFFERS_PROCESSED);
                    // After stop, queued buffers count as processed, so all are unqueued and
                    // deleted before the source.
                    while (processed-- > 0) {
                        int buf = AL10.alSourceUnqueueBuffers(sourceId);
                        if (buf != 0) AL10.alDeleteBuffers(buf);
                    }
                    AL10.alDeleteSources(sourceId);
                } catch (Exception ignored) {}
                sourceId = 0;
            }
        }
    }
}
