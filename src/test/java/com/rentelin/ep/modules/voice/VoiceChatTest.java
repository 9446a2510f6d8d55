package com.rentelin.ep.modules.voice;

import com.rentelin.nametagmod.Permissions;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import net.minecraft.class_3675;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;
import standin.Backend;
import standin.Game;
import standin.devices.WavMicrophone;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Two stand-in games on a supported server against the backend stand-in: this JVM's game is Alice, whose
 * microphone is a WAV file; the other, a second JVM, is Mod, who listens (its speakers write speakers.wav)
 * and moderates.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VoiceChatTest {
    @TempDir
    static Path dir;
    static Backend backend;
    static Game game;
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();
    static Process mod;
    static Writer modIn;
    static final StringBuffer modOut = new StringBuffer();

    @BeforeAll
    static void start() throws Exception {
        Files.writeString(dir.resolve("players.json"), """
            {"defaults": {"listed": true, "maxRange": 32},
             "players": {"Alice": {}, "Mod": {"mod": true}},
             "voice": {"maxRange": 64}}""");
        backend = Backend.start(dir.resolve("players.json"), 0).logTo(null);
        System.setProperty("extremeplus.backend", backend.url());
        System.setProperty("extremeplus.voice.serverAllowlist", "localhost");
        Path wav = dir.resolve("voice.wav");
        writeWav(wav);

        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Dextremeplus.backend=" + backend.url(), "-Dextremeplus.voice.serverAllowlist=localhost",
            "-cp", System.getProperty("java.class.path"), "standin.Game", dir.resolve("mod").toString());
        mod = pb.redirectErrorStream(true).start();
        modIn = new java.io.OutputStreamWriter(mod.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(mod.getInputStream(), StandardCharsets.UTF_8))) {
                String l;
                while ((l = r.readLine()) != null) modOut.append(l).append('\n');
            } catch (Exception ignored) { }
        });
        reader.setDaemon(true);
        reader.start();
        mod("join localhost Mod", "key O", "click Akceptuje", "player Alice");

        WavMicrophone.use(wav);
        game = Game.boot(dir.resolve("alice"), new PrintStream(out, true, StandardCharsets.UTF_8));
        run("join localhost Alice", "key O", "click Akceptuje", "player Mod");
        await(Permissions::isActive, "permissions");
    }

    @AfterAll
    static void stop() throws Exception {
        mod("quit");
        if (!mod.waitFor(10, java.util.concurrent.TimeUnit.SECONDS)) mod.destroy();
        VoiceModule.INSTANCE.stopAll();
        backend.stop();
    }

    @Test
    @Order(1)
    void voiceStartsAndStopsWithTheServerGateAndConnectsToTheRelay() throws Exception {
        await(() -> VoiceModule.INSTANCE.isStarted() && VoiceModule.INSTANCE.client().isConnected(), "relay session");
        run("say /voice");
        String s = take();
        assertTrue(s.contains("[chat] [ExtremePlus Voice] Voicechat: aktywny"), s);
        assertTrue(s.contains("Relay: polaczony 127.0.0.1:"), s);
        assertTrue(s.contains("Zasieg: 48 / 64"), s);
        await(() -> take().contains("voice.php: OK (voice: tak, mowienie: tak, limit zasiegu: 64)"), "voice.php line");

        run("join other.example Alice", "tick 38");
        assertTrue(VoiceModule.INSTANCE.isStarted(), "a 2 s grace before stopping");
        run("tick");
        assertFalse(VoiceModule.INSTANCE.isStarted());
        run("say /voice status");
        assertTrue(take().contains("nieaktywny (serwer other.example nieobslugiwany; obslugiwane: localhost)"));

        run("join localhost Alice", "player Mod");
        await(() -> VoiceModule.INSTANCE.isStarted() && VoiceModule.INSTANCE.client().isConnected(), "relay session again");
    }

    @Test
    @Order(2)
    void pushToTalkSendsTheMicrophoneAndTheOtherGamePlaysIt() throws Exception {
        modAwait(() -> modOut.toString().contains("[chat] [ExtremePlus Voice] Relay: polaczony"), "Mod's relay session", "say /voice");
        Thread.sleep(1500);
        assertTrue(loudSamples() < 100, "nothing sent before PTT");
        run("hud");
        assertFalse(take().contains("MOWISZ"));

        long win = game.client().window.handle;
        game.client().field_1774.method_1466(win, GLFW.GLFW_KEY_V, 0, 1, 0);
        try {
            await(() -> {
                run("hud");
                return take().contains("\uD83C\uDFA4 MOWISZ");
            }, "the HUD's MOWISZ");
            modOut.setLength(0);
            modAwait(() -> modOut.toString().contains("  \uD83C\uDFA4"), "the speaking icon over Alice", "world");
            modAwait(() -> loudSamples() > 4800, "Alice's voice in Mod's speakers", "tick");
        } finally {
            game.client().field_1774.method_1466(win, GLFW.GLFW_KEY_V, 0, 0, 0);
        }
        run("tick");
        assertFalse(VoiceModule.INSTANCE.capture().isCurrentlyTransmitting());
    }

    @Test
    @Order(3)
    void voiceActivitySendsOnlyWhileTheMicrophoneIsLoud() throws Exception {
        VoiceConfig.get().mode = VoiceConfig.Mode.CONTINUOUS;
        try {
            VoiceCapture cap = VoiceModule.INSTANCE.capture();
            boolean on = false, off = false;
            for (int i = 0; i < 120 && !(on && off); i++) {
                Thread.sleep(50);
                if (cap.isCurrentlyTransmitting()) on = true; else off = true;
            }
            assertTrue(on && off, "the file's tone is sent, its silence is not: " + on + off + read(dir.resolve("alice/config/extremeplus_audit.log")));
        } finally {
            VoiceConfig.get().mode = VoiceConfig.Mode.PTT;
        }
    }

    @Test
    @Order(4)
    void settingsScreenKeysAndTheOMenuOpenTheVoiceScreens() throws Exception {
        run("say /voice settings", "screen");
        String s = take();
        assertTrue(s.contains("== VoiceChat"), s);
        assertTrue(s.contains("Tryb: PTT") && s.contains("Mik: <systemowe default>") && s.contains("Twój zasięg: 48 / 64"), s);
        run("click Tryb", "screen");
        assertTrue(take().contains("Tryb: Ciągły"));
        await(() -> read(dir.resolve("alice/config/extremeplus_voice.json")).contains("\"mode\": \"CONTINUOUS\""), "saved mode");
        run("click Tryb", "esc");

        VoiceModule.audioPlayersKey.method_1422(class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_J));
        VoiceModule.voiceSettingsKey.method_1422(class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_K));
        java.util.UUID modUuid = java.util.UUID.nameUUIDFromBytes("OfflinePlayer:Mod".getBytes(StandardCharsets.UTF_8));
        await(() -> com.rentelin.nametagmod.Streamer.hasMod(modUuid), "the poll's word that Mod has the mod");
        run("key J", "screen");
        s = take();
        assertTrue(s.contains("[screen] Audio graczy - widoczni gracze") && s.contains("Mod: 100%"), s);
        run("esc", "key K");
        assertTrue(take().contains("[screen] VoiceChat"));
        run("esc", "say /voice players");
        assertTrue(take().contains("[screen] Audio graczy - widoczni gracze"));
        run("esc", "key O", "click Voicechat");
        assertTrue(take().contains("[screen] VoiceChat"));
        run("esc", "esc");
    }

    @Test
    @Order(5)
    void rangeIndicatorShowsTheRangeAndTheAdminCap() {
        VoiceRangeIndicator.onAdjusted();
        run("hud");
        assertTrue(take().contains("Zasieg glosu: 48 / 64 kratek"));
    }

    @Test
    @Order(6)
    void aModeratorMutesAndUnmutesAliceFromVoiceAndFromThePanel() throws Exception {
        run("say /voice mute Mod 5");
        assertTrue(take().contains("[chat] [ExtremePlus Voice] Tylko MOD."));

        modOut.setLength(0);
        mod("say /voice mute Alice 5 spam");
        modAwait(() -> modOut.toString().contains("[chat] [ExtremePlus Voice] Zmute-owano Alice na 5 min (powod: spam)."), "mute done", "tick");
        modAwait(() -> modOut.toString().contains("[chat] [ExtremePlus Voice] Mod zmute-owal Alice na 5 min (powod: spam)"), "moderator feed", "tick");
        // 300 s from the mute: "4 min" once a second has passed since, "5 min" within it
        await(() -> take().matches("(?s).*\\[chat] \\[ExtremePlus Voice] Zostales zmute-owany w voicechacie przez Mod - wraca za [45] min \\(powod: spam\\).*"),
            "Alice's notice");

        run("key V");
        assertTrue(take().matches("(?s).*Jesteś wyciszony jeszcze [45]m \\d+s · Powód: spam \\(od: Mod\\).*"));
        long win = game.client().window.handle;
        game.client().field_1774.method_1466(win, GLFW.GLFW_KEY_V, 0, 1, 0);
        try {
            await(() -> {
                run("hud");
                return take().contains("WYCISZONO PRZEZ MOD");
            }, "the HUD's mute");
            modOut.setLength(0);
            modAwait(() -> modOut.toString().contains("  \uD83D\uDEAB"), "the muted icon over Alice", "world");
        } finally {
            game.client().field_1774.method_1466(win, GLFW.GLFW_KEY_V, 0, 0, 0);
        }

        modOut.setLength(0);
        mod("say /i Alice", "click VC UNMUTE");
        modAwait(() -> modOut.toString().contains("[chat] [ExtremePlus Voice] Odmute-owano Alice."), "unmute done", "tick");
        await(() -> take().contains("[chat] [ExtremePlus Voice] Mute w voicechacie wygasl - mozesz znow gadac."), "Alice's unmute notice");
    }

    // ---- driving both games

    static void run(String... lines) {
        for (String l : lines) game.run(l);
    }

    static String take() {
        String s = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return s;
    }

    static void await(BooleanSupplier ok, String what) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (ok.getAsBoolean()) return;
            Thread.sleep(50);
            run("tick");
        }
        fail("never: " + what + "\n" + out.toString(StandardCharsets.UTF_8) + read(dir.resolve("alice/config/extremeplus_audit.log")));
    }

    static void mod(String... lines) throws Exception {
        for (String l : lines) modIn.write(l + "\n");
        modIn.flush();
    }

    /** Waits for the other game, sending it a line (that ticks it) every 100 ms. */
    static void modAwait(BooleanSupplier ok, String what, String line) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (ok.getAsBoolean()) return;
            mod(line);
            Thread.sleep(100);
            run("tick");
        }
        fail("never: " + what + "\n" + modOut);
    }

    /** Samples of Mod's speakers (OpenAL Soft's wave writer) above a whisper so far. */
    static int loudSamples() {
        try {
            byte[] b = Files.readAllBytes(dir.resolve("mod/speakers.wav"));
            int n = 0;
            ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 80; i + 1 < b.length; i += 2) if (Math.abs(bb.getShort(i)) > 1000) n++;
            return n;
        } catch (Exception e) {
            return 0;
        }
    }

    static String read(Path p) {
        try {
            return Files.readString(p);
        } catch (Exception e) {
            return "";
        }
    }

    /** 48 kHz mono: a second of a voiced tone, then a second of silence. */
    static void writeWav(Path p) throws Exception {
        int n = 96000;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            double t = i / 48000.0;
            double a = t < 1 ? 9000 * (0.6 + 0.4 * Math.sin(2 * Math.PI * 3 * t)) : 0;
            short v = (short) (a * Math.sin(2 * Math.PI * 300 * t));
            data.write(v & 0xFF);
            data.write((v >> 8) & 0xFF);
        }
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
            .putInt(48000).putInt(96000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        try (DataOutputStream o = new DataOutputStream(Files.newOutputStream(p))) {
            o.write(h.array());
            o.write(data.toByteArray());
        }
    }
}
