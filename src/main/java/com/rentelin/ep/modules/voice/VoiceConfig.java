package com.rentelin.ep.modules.voice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Ustawienia voicechatu (jedna wspolna instancja). */
public final class VoiceConfig {
    public enum Mode { PTT, CONTINUOUS }

    private static final VoiceConfig INSTANCE = new VoiceConfig();

    /** Voice domyslnie wlaczony, push-to-talk pod klawiszem V. */
    public volatile boolean enabled = true;
    public volatile Mode mode = Mode.PTT;
    public volatile int pttKeyCode = 86;
    public volatile String inputDeviceName = null;
    public volatile String outputDeviceName = null;
    public volatile float micGain = 1.0f;
    public volatile float voiceActivityThreshold = 0.02f;
    public volatile int hearRange = 48;
    public volatile float volume = 1.0f;
    public volatile boolean autoLevel = false;
    public volatile boolean audioFx = true;
    public volatile boolean stereo = true;
    public volatile boolean micPreview = false;

    /** Glosnosc poszczegolnych graczy (klucz: UUID malymi literami). */
    private final Map<String, Float> gains = new ConcurrentHashMap<>();

    private VoiceConfig() {}

    public static VoiceConfig get() {
        return INSTANCE;
    }

    public static void load() {}

    public static void save() {}

    public static void saveAsync() {}

    public int effectiveHearRange() {
        return hearRange;
    }

    public boolean isMuted(String uuid) {
        return false;
    }

    public float gainFor(String uuid) {
        return gains.getOrDefault(uuid, 1.0f);
    }

    public void setGainFor(String uuid, float gain) {
        gains.put(uuid, gain);
    }
}
