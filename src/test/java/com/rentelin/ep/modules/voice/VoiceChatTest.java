/*
 * Drives the voice path end to end: this JVM's game and a second game process join one server, and
 * each test checks one job through chat, HUD, screens or speaker output. The tests run in @Order
 * and share state. Test 1 ends on the supported server with a relay session. Test 3 sets the mode
 * back to PTT, and test 5 sets the hear range back to 48. The other game is driven by mod(...) and
 * observed through modOut, which modAwait polls while ticking both games.
 */
package com.rentelin.ep.modules.voice;

import com.rentelin.ep.modules.voice.mixin.VoiceScrollMixin;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.Streamer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
import org.lwjgl.openal.ALC10;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import standin.TestWorld;
import standin.devices.WavMicrophone;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Two stand-in games on a supported server against the backend stand-in: this JVM's game is Alice, whose
 * microphone is a WAV file; the other, a second JVM, is Mod, who listens (its speakers write speakers.wav)
 * and moderates.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VoiceChatTest {
    /**
     * One temp directory for the class holds the WAV, the config files, the audit log and the
     * other game's folder (mod/speakers.wav).
     */
    @TempDir
    static Path dir;
    static TestWorld w;
    static Process mod;
    /**
     * Tests clear it with setLength(0) right before an await, so only lines printed after that
     * point can match; StringBuffer's methods are synchronized.
     */
    static final StringBuffer modOut = new StringBuffer();

    @BeforeAll
    static void start() throws Exception {
        // Set before the game starts so the server gate allows localhost; test 1 checks that
        // other.example is then refused.
        System.setProperty("extremeplus.voice.serverAllowlist", "localhost");
        Path wav = dir.resolve("voice.wav");
        writeWav(wav);
        // What Alice sends is whatever writeWav puts in this file: one second of tone, then one
        // second of silence.
        WavMicrophone.use(wav);
        // Listed players get maxRange 32 and voice gets an admin cap of 64; the "48 / 64" checked
        // later is the default hear range of 48 against this cap.
        w = new TestWorld(dir, """
            {"defaults": {"listed": true, "maxRange": 32},
             "players": {"Alice": {}, "Mod": {"mod": true}},
             "voice": {"maxRange": 64}}""");
        mod = w.other(dir.resolve("mod"), modOut);
        // Each game accepts consent in the O panel and gets the other player placed nearby, so
        // both have someone to hear.
        mod("join localhost Mod", "key O", "click Akceptuje", "player Alice");
        w.run("join localhost Alice", "key O", "click Akceptuje", "player Mod");
        w.await("permissions", Permissions::isActive);
    }

    @AfterAll
    static void stop() throws Exception {
        mod("quit");
        // The other process gets 10 s to exit on "quit" before it is destroyed.
        if (!mod.waitFor(10, java.util.concurrent.TimeUnit.SECONDS)) mod.destroy();
        VoiceModule.INSTANCE.stopAll();
        w.backend.stop();
    }

    @Test
    @Order(1)
    void voiceStartsAndStopsWithTheServerGateAndConnectsToTheRelay() throws Exception {
        w.await("relay session", () -> VoiceModule.INSTANCE.isStarted() && VoiceModule.INSTANCE.client().isConnected());
        String s = w.run("say /voice");
        assertTrue(s.contains("[chat] [ExtremePlus Voice] Voicechat: aktywny"), s);
        assertTrue(s.contains("Relay: polaczony 127.0.0.1:"), s);
        assertTrue(s.contains("Zasieg: 48 / 64"), s);
        w.awaitOut("voice.php: OK (voice: tak, mowienie: tak, limit zasiegu: 64)");

        // After 38 ticks on an unsupported server the module must still be running inside its 2 s
        // grace, and the one further tick below must end it, so the grace and these tick counts
        // move together.
        w.run("join other.example Alice", "tick 38");
        assertTrue(VoiceModule.INSTANCE.isStarted(), "a 2 s grace before stopping");
        w.run("tick");
        assertFalse(VoiceModule.INSTANCE.isStarted());
        assertTrue(w.run("say /voice status").contains("nieaktywny (serwer other.example nieobslugiwany; obslugiwane: localhost)"));

        // Rejoining the supported server restores the session the later tests need.
        w.run("join localhost Alice", "player Mod");
        w.await("relay session again", () -> VoiceModule.INSTANCE.isStarted() && VoiceModule.INSTANCE.client().isConnected());
    }

    @Test
    @Order(2)
    void pushToTalkSendsTheMicrophoneAndTheOtherGamePlaysIt() throws Exception {
        // Mod's own relay session must be up before audio can reach it; "/voice" is repeated until
        // it reports the relay as connected.
        modAwait(() -> modOut.toString().contains("[chat] [ExtremePlus Voice] Relay: polaczony"), "Mod's relay session", "say /voice");
        // The 1.5 s wait gives Mod's speakers time to record anything sent early; under 100 loud
        // samples counts as silence.
        Thread.sleep(1500);
        assertTrue(TestWorld.loudSamples(dir.resolve("mod/speakers.wav")) < 100, "nothing sent before PTT");
        assertFalse(w.run("hud").contains("MOWISZ"));

        long win = w.mc.window.handle;
        // Key V is sent with GLFW action 1 (press), and the finally sends action 0 (release), so a
        // failed await cannot leave push-to-talk held.
        w.mc.field_1774.method_1466(win, GLFW.GLFW_KEY_V, 0, 1, 0);
        try {
            w.await("the HUD's MOWISZ", () -> w.run("hud").contains("\uD83C\uDFA4 MOWISZ"));
            // Cleared so that the icon has to come from a "world" line printed after the press.
            modOut.setLength(0);
            modAwait(() -> modOut.toString().contains("  \uD83C\uDFA4"), "the speaking icon over Alice", "world");
            // 4800 loud samples is 0.1 s at 48 kHz.
            modAwait(() -> TestWorld.loudSamples(dir.resolve("mod/speakers.wav")) > 4800, "Alice's voice in Mod's speakers", "tick");
        } finally {
            w.mc.field_1774.method_1466(win, GLFW.GLFW_KEY_V, 0, 0, 0);
        }
        w.run("tick");
        assertFalse(VoiceModule.INSTANCE.capture().isCurrentlyTransmitting());
    }

    @Test
    @Order(3)
    void voiceActivitySendsOnlyWhileTheMicrophoneIsLoud() throws Exception {
        // Continuous mode sends on voice activity, so the file's loud second should switch
        // transmission on and its silent second off.
        VoiceConfig.get().mode = VoiceConfig.Mode.CONTINUOUS;
        try {
            VoiceCapture cap = VoiceModule.INSTANCE.capture();
            boolean on = false, off = false;
            // The loop samples every 50 ms for at most 120 rounds (6 s) and stops once both states
            // have been seen.
            for (int i = 0; i < 120 && !(on && off); i++) {
                Thread.sleep(50);
                if (cap.isCurrentlyTransmitting()) on = true; else off = true;
            }
            // The audit log is appended to the failure message.
            assertTrue(on && off, "the file's tone is sent, its silence is not: " + on + off + read(dir.resolve("config/extremeplus_audit.log")));
        } finally {
            // Back to PTT so the V presses in later tests act as push-to-talk.
            VoiceConfig.get().mode = VoiceConfig.Mode.PTT;
        }
    }

    @Test
    @Order(4)
    void settingsScreenKeysAndTheOMenuOpenTheVoiceScreens() throws Exception {
        String s = w.run("say /voice settings", "screen");
        assertTrue(s.contains("== VoiceChat"), s);
        // 48 / 64 are the default hear range and the admin cap from the start config.
        assertTrue(s.contains("Tryb: PTT") && s.contains("Mik: <systemowe default>") && s.contains("Twój zasięg: 48 / 64"), s);
        assertTrue(w.run("click Tryb", "screen").contains("Tryb: Ciągły"));
        // read gives an empty string until the file exists, so the await simply retries.
        w.await("saved mode", () -> read(dir.resolve("config/extremeplus_voice.json")).contains("\"mode\": \"CONTINUOUS\""));
        w.run("click Tryb", "esc");

        // Binding J and K to the two voice keybindings lets "key J" and "key K" below open their
        // screens.
        VoiceModule.audioPlayersKey.method_1422(class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_J));
        VoiceModule.voiceSettingsKey.method_1422(class_3675.class_307.field_1668.method_1447(GLFW.GLFW_KEY_K));
        // The players screen can only list Mod at 100% once the poll has reported that Mod has the
        // mod.
        w.await("the poll's word that Mod has the mod", () -> com.rentelin.nametagmod.Streamer.hasMod(TestWorld.uuid("Mod")));
        s = w.run("key J", "screen");
        assertTrue(s.contains("[screen] Audio graczy - widoczni gracze") && s.contains("Mod: 100%"), s);
        assertTrue(w.run("esc", "key K").contains("[screen] VoiceChat"));
        assertTrue(w.run("esc", "say /voice players").contains("[screen] Audio graczy - widoczni gracze"));
        // The O panel's Voicechat button opens the same screen as "/voice settings" and key K.
        assertTrue(w.run("esc", "key O", "click Voicechat").contains("[screen] VoiceChat"));
        w.run("esc", "esc");
    }

    @Test
    @Order(5)
    void rangeIndicatorShowsTheRangeAndTheAdminCapAndCtrlScrollChangesIt() throws Exception {
        // Makes the indicator show its HUD line without a scroll first.
        VoiceRangeIndicator.onAdjusted();
        assertTrue(w.run("hud").contains("Zasieg glosu: 48 / 64 kratek"));

        // VoiceScrollMixin's handler, run as the mixin runtime runs it, on a wheel notch up in the world
        Method scroll = VoiceScrollMixin.class.getDeclaredMethod("extremeplus$voiceRangeScroll", long.class, double.class, double.class, CallbackInfo.class);
        // The handler is private, so reflection makes it callable.
        scroll.setAccessible(true);
        long win = w.mc.window.handle;
        // Left Alt is held first, then left Control; one wheel notch up (vertical 1.0) leaves the
        // range at 48 under Alt and raises it by one to 49 under Control.
        for (int key : new int[] {GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_LEFT_CONTROL}) {
            w.mc.field_1774.method_1466(win, key, 0, 1, 0);
            try {
                // The CallbackInfo is built with cancellable set to true.
                scroll.invoke(new VoiceScrollMixin(), win, 0.0, 1.0, new CallbackInfo("method_1598", true));
            } finally {
                // Releasing in finally keeps a modifier from staying held into the next round.
                w.mc.field_1774.method_1466(win, key, 0, 0, 0);
            }
            assertEquals(key == GLFW.GLFW_KEY_LEFT_ALT ? 48 : 49, VoiceConfig.get().hearRange, "after " + key);
        }
        // Puts the range back to the 48 that the screen and HUD were checked against.
        VoiceConfig.get().hearRange = 48;
    }

    @Test
    @Order(6)
    void aModeratorMutesAndUnmutesAliceFromVoiceAndFromThePanel() throws Exception {
        // Alice has no mod role, so her mute command must be refused.
        assertTrue(w.run("say /voice mute Mod 5").contains("[chat] [ExtremePlus Voice] Tylko MOD."));

        modOut.setLength(0);
        // Mod's game must show both the mute's result and the moderator feed line.
        mod("say /voice mute Alice 5 spam");
        modAwait(() -> modOut.toString().contains("[chat] [ExtremePlus Voice] Zmute-owano Alice na 5 min (powod: spam)."), "mute done", "tick");
        modAwait(() -> modOut.toString().contains("[chat] [ExtremePlus Voice] Mod zmute-owal Alice na 5 min (powod: spam)"), "moderator feed", "tick");
        // 300 s from the mute: "4 min" once a second has passed since, "5 min" within it
        w.await("Alice's notice", () -> w.run().matches("(?s).*\\[chat] \\[ExtremePlus Voice] Zostales zmute-owany w voicechacie przez Mod - wraca za [45] min \\(powod: spam\\).*"));

        // Pressing V while muted answers with the time left (4 or 5 minutes plus seconds), the
        // reason and who muted.
        assertTrue(w.run("key V").matches("(?s).*Jesteś wyciszony jeszcze [45]m \\d+s · Powód: spam \\(od: Mod\\).*"));
        long win = w.mc.window.handle;
        w.mc.field_1774.method_1466(win, GLFW.GLFW_KEY_V, 0, 1, 0);
        try {
            // While Alice is muted, holding V shows the mute on her HUD, and Mod sees the muted
            // icon over her rather than the speaking one.
            w.await("the HUD's mute", () -> w.run("hud").contains("WYCISZONO PRZEZ MOD"));
            modOut.setLength(0);
            modAwait(() -> modOut.toString().contains("  \uD83D\uDEAB"), "the muted icon over Alice", "world");
        } finally {
            w.mc.field_1774.method_1466(win, GLFW.GLFW_KEY_V, 0, 0, 0);
        }

        modOut.setLength(0);
        // The unmute goes through the "/i Alice" panel's button, and Alice must be told her mute
        // ended.
        mod("say /i Alice", "click VC UNMUTE");
        modAwait(() -> modOut.toString().contains("[chat] [ExtremePlus Voice] Odmute-owano Alice."), "unmute done", "tick");
        w.awaitOut("[chat] [ExtremePlus Voice] Mute w voicechacie wygasl - mozesz znow gadac.");
    }

    @Test
    @Order(7)
    void theBackButtonsCloseTheVoiceScreensOverALongPlayerList() throws Exception {
        // P1 to P7 stand at x 1.5 to 7.5 and are polled as mod users, so the list grows long
        // enough to scroll rows under the back button.
        for (int i = 1; i <= 7; i++) {
            w.poll("P" + i);
            w.run("player P" + i + " " + i + ".5 64 4");
        }
        w.await("the poll's word that they have the mod", () -> Streamer.hasMod(TestWorld.uuid("P7")));
        // 8 is Mod plus P1 to P7.
        assertTrue(w.run("say /voice settings", "screen").contains("Audio graczy (8)"));
        assertTrue(w.run("click Wróć").contains("[screen] (none)"), "a row scrolled out under the button took the click");
        // The players screen has its own back button, clicked here as "Wroc".
        assertTrue(w.run("say /voice players", "click Wroc").contains("[screen] (none)"));
    }

    @Test
    @Order(8)
    void theGamesSoundStaysOnWhenTheVoiceOutputGoesBackToDefault() {
        // The game's own OpenAL context, read before any device change.
        long game = ALC10.alcGetCurrentContext();
        VoicePlayback pb = VoiceModule.INSTANCE.playback();
        String device = VoicePlayback.listOutputDevices().get(0);
        // Choosing the first listed output and then null must leave the game's context current,
        // which is what keeps the game's sound on.
        pb.selectOutputDevice(device);
        assertEquals(device, pb.currentOutputDevice());
        pb.selectOutputDevice(null);
        assertEquals(game, ALC10.alcGetCurrentContext());
    }

    @Test
    @Order(9)
    void stopEndsTheHelloThreadWhileTheRelayRefusesItsToken() throws Exception {
        VoiceClient c = new VoiceClient();
        // A new client, not the module's; its private token fields are set by reflection.
        Field token = VoiceClient.class.getDeclaredField("verifiedToken"), at = VoiceClient.class.getDeclaredField("verifiedTokenAt");
        token.setAccessible(true);
        at.setAccessible(true);
        token.set(c, "stale");   // a token the relay does not know: HELLO is refused, then again after 1, 2 and 4 s
        at.set(c, System.currentTimeMillis());
        // Counting before start() means hello threads that were already alive do not change the
        // result.
        long before = helloThreads();
        c.start();
        // 5 s gives the hello loop time to be refused and start waiting between attempts before
        // stop().
        Thread.sleep(5000);
        c.stop();
        assertEquals(before, helloThreads(), "the stopped loop sleeps on, to run again beside the next start()");
    }

    /**
     * Only live threads named exactly EP-VoiceHello are counted.
     */
    static long helloThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("EP-VoiceHello") && t.isAlive()).count();
    }

    // ---- driving both games

    static void mod(String... lines) throws Exception {
        TestWorld.send(mod, lines);
    }

    /** Waits for the other game, sending it a line (that ticks it) every 100 ms. */
    static void modAwait(BooleanSupplier ok, String what, String line) throws Exception {
        // Up to 150 rounds of 100 ms plus a tick of this game, at least 15 s in all, before it
        // fails and prints the other game's whole output.
        for (int i = 0; i < 150; i++) {
            if (ok.getAsBoolean()) return;
            mod(line);
            Thread.sleep(100);
            w.game.run("tick");
        }
        fail("never: " + what + "\n" + modOut);
    }

    /**
     * Any read failure, such as a file not yet written, gives an empty string, so callers can keep
     * polling.
     */
    static String read(Path p) {
        try {
            return Files.readString(p);
        } catch (Exception e) {
            return "";
        }
    }

    /** 48 kHz mono: a second of a voiced tone, then a second of silence. */
    static void writeWav(Path p) throws Exception {
        // 96000 samples at 48 kHz is 2 s; t < 1 is the tone and the rest is zeros.
        int n = 96000;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            double t = i / 48000.0;
            // The 300 Hz carrier's amplitude swings between 9000 × 0.2 = 1800 and 9000 three times
            // a second, so it varies like speech rather than staying flat.
            double a = t < 1 ? 9000 * (0.6 + 0.4 * Math.sin(2 * Math.PI * 3 * t)) : 0;
            short v = (short) (a * Math.sin(2 * Math.PI * 300 * t));
            // 16-bit samples, low byte first, as little-endian PCM requires.
            data.write(v & 0xFF);
            data.write((v >> 8) & 0xFF);
        }
        // The 44-byte header gives the RIFF size as 36 + 192000, a 16-byte fmt chunk (PCM 1, mono
        // 1, 48000 Hz, 96000 bytes/s = 48000 × 2, block 2, 16 bits), then a data chunk of 2 ×
        // 96000 bytes.
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
            .putInt(48000).putInt(96000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        try (DataOutputStream o = new DataOutputStream(Files.newOutputStream(p))) {
            o.write(h.array());
            o.write(data.toByteArray());
        }
    }
}
