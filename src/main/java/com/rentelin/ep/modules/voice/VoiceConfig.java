package com.rentelin.ep.modules.voice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rentelin.nametagmod.AuditLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.loader.api.FabricLoader;

import org.lwjgl.glfw.GLFW;

/**
 * Ustawienia voicechatu (jedna wspolna instancja), plik {@code config/extremeplus_voice.json}.
 * Pola sa volatile: czytaja je watki ticka, przechwytywania, odbioru i renderu.
 */
public final class VoiceConfig {
    public enum Mode { PTT, CONTINUOUS }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final ExecutorService SAVER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EP-VoiceConfigSave");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicBoolean SAVE_QUEUED = new AtomicBoolean(false);
    private static volatile VoiceConfig instance = new VoiceConfig();

    /** Voice domyslnie wlaczony, push-to-talk pod klawiszem V. */
    public volatile boolean enabled = true;
    public volatile Mode mode = Mode.PTT;
    public volatile int pttKeyCode = GLFW.GLFW_KEY_V;
    public volatile String inputDeviceName = null;
    public volatile String outputDeviceName = null;
    public volatile float micGain = 1.0f;
    public volatile float voiceActivityThreshold = 0.02f;
    public volatile int hearRange = 48;
    public volatile float volume = 1.0f;
    public volatile boolean autoLevel = false;
    public volatile boolean audioFx = true;
    public volatile boolean stereo = true;
    /** Podglad mikrofonu w otwartych ustawieniach (tylko w pamieci). */
    public transient volatile boolean micPreview = false;

    /** Glosnosc poszczegolnych graczy 0..3 (klucz: UUID malymi literami); 0 = wyciszony. */
    private ConcurrentHashMap<String, Float> gains = new ConcurrentHashMap<>();

    private VoiceConfig() {}

    public static VoiceConfig get() {
        return instance;
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("extremeplus_voice.json");
    }

    public static void load() {
        Path p = path();
        try {
            if (Files.exists(p)) {
                VoiceConfig c = GSON.fromJson(Files.readString(p), VoiceConfig.class);
                if (c != null) {
                    if (c.gains == null) c.gains = new ConcurrentHashMap<>();
                    instance = c;
                    return;
                }
            }
        } catch (Exception e) {
            AuditLog.log("[ExtremePlus Voice] config load failed: " + e);
        }
        save();
    }

    public static synchronized void save() {
        try {
            Path p = path();
            Files.createDirectories(p.getParent());
            Files.writeString(p, GSON.toJson(instance));
        } catch (Exception e) {
            AuditLog.log("[ExtremePlus Voice] config save failed: " + e);
        }
    }

    /** Zapis w tle; kilka wywolan przed zapisem daje jeden zapis. */
    public static void saveAsync() {
        if (!SAVE_QUEUED.compareAndSet(false, true)) return;
        SAVER.execute(() -> {
            SAVE_QUEUED.set(false);
            save();
        });
    }

    /** Zasieg po limitach: 0 lub mniej = 48, nie wiecej niz limit admina (bez limitu 128). */
    public int effectiveHearRange() {
        int r = hearRange <= 0 ? 48 : hearRange;
        int cap = VoiceState.adminMaxRange > 0 ? VoiceState.adminMaxRange : 128;
        return Math.min(r, cap);
    }

    /** Lokalnie wyciszony = glosnosc gracza ustawiona na 0%. */
    public boolean isMuted(String uuid) {
        return gainFor(uuid) <= 0f;
    }

    public float gainFor(String uuid) {
        if (uuid == null) return 1.0f;
        return gains.getOrDefault(uuid.toLowerCase(Locale.ROOT), 1.0f);
    }

    public void setGainFor(String uuid, float gain) {
        if (uuid == null) return;
        gains.put(uuid.toLowerCase(Locale.ROOT), gain);
    }
}
