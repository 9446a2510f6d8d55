/*
 * Runs client-side voice chat as a single shared module. onClientInit loads VoiceConfig, builds
 * the client, capture and playback objects, and routes received audio into playback. It also
 * registers three key bindings, an end-of-tick handler, /voice commands, HUD pieces and a shutdown
 * hook. Each tick, the handler opens screens on key presses, turns push-to-talk edges into capture
 * state, and calls startAll while isActiveOnServer holds or stopAll after a grace period. Mute and
 * permission status comes from VoiceState static fields and is reported on chat. Mute requests run
 * on a background thread, and moderator events arrive through setRecentEvents.
 */
package com.rentelin.ep.modules.voice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rentelin.ep.modules.voice.screen.VoicePlayerVolumeScreen;
import com.rentelin.ep.modules.voice.screen.VoiceSettingsScreen;
import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.Broadcast;
import com.rentelin.nametagmod.Consent;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Module;
import com.rentelin.nametagmod.modules.Rank;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_408;
import net.minecraft.class_5250;
import net.minecraft.class_640;

import org.lwjgl.glfw.GLFW;

public final class VoiceModule extends Module {

    /**
     * The only instance; the constructor is private, so every caller shares this object's started
     * flag and audio objects.
     */
    public static final VoiceModule INSTANCE = new VoiceModule();

    /**
     * Null until onClientInit runs; its default key comes from VoiceConfig.pttKeyCode as read at
     * init time.
     */
    public static class_304 pttKey;

    // Czas ostatniego wcisniecia PTT (edge) w tej sesji.
    public static volatile long lastPttPressMs = 0;

    // Klawisz "Audio graczy" — otwiera panel glosnosci graczy.
    public static class_304 audioPlayersKey;

    // Klawisz "Panel Ustawien" — otwiera panel ustawien voice.
    public static class_304 voiceSettingsKey;

    /**
     * client, capture and playback stay null until onClientInit, and startAll/stopAll assume init
     * has already run.
     */
    private VoiceClient client;
    private VoiceCapture capture;
    private VoicePlayback playback;
    /**
     * Written inside the synchronized startAll/stopAll but read by the tick handler without the
     * lock, hence volatile.
     */
    private volatile boolean started = false;
    private boolean pttWasDown = false;       // PTT wcisniety w poprzednim tiku (do edge-detection)
    /**
     * Separate edge tracker for the branch where voice is off in config; it is reset to false
     * whenever config is enabled.
     */
    private boolean pttWasDownDisabled = false;
    /**
     * Starts true, so the first tick that sees VoiceState.canSpeak false produces one "disabled"
     * chat note.
     */
    private boolean prevCanSpeak = true;

    /**
     * Polls GLFW directly for the bound key on the window handle, so a held key reads as down even
     * when the binding itself reports it up. The key of type field_1672 is queried as a mouse
     * button. An unknown code, a null key or any exception all give false.
     */
    private static boolean rawKeyDown(class_304 km) {
        try {
            class_3675.class_306 k = class_3675.method_15981(km.method_1428());
            if (k == null) return false;
            long win = class_310.method_1551().method_22683().method_4490();
            if (k.method_1442() == class_3675.class_307.field_1672) {
                return GLFW.glfwGetMouseButton(win, k.method_1444()) == GLFW.GLFW_PRESS;
            } else {
                int code = k.method_1444();
                if (code == GLFW.GLFW_KEY_UNKNOWN) return false;
                return GLFW.glfwGetKey(win, code) == GLFW.GLFW_PRESS;
            }
        } catch (Exception e) { return false; }
    }

    /** Formatuje sekundy do "1d 2h 3m 4s" lub krócej. 0 -> "0s". */
    private static String fmtMuteLeft(long sec) {
        // Negative input is clamped to 0. Each larger unit forces the smaller ones to print: 90061
        // gives "1d 1h 1m 1s", 3605 gives "1h 0m 5s" and 42 gives "42s".
        if (sec < 0) sec = 0;
        long d = sec / 86400; sec %= 86400;
        long h = sec / 3600; sec %= 3600;
        long m = sec / 60;
        long s = sec % 60;
        StringBuilder b = new StringBuilder();
        if (d > 0) b.append(d).append("d ");
        if (h > 0 || d > 0) b.append(h).append("h ");
        if (m > 0 || h > 0 || d > 0) b.append(m).append("m ");
        b.append(s).append("s");
        return b.toString().trim();
    }

    private VoiceModule() {}

    @Override public String id() { return "voice"; }
    @Override public String displayName() { return "Voicechat"; }
    @Override public String description() {
        return "Voicechat (Opus, pozycyjny) na serwerze spo\u0142eczno\u015bci. Push-to-talk, ikony m\u00f3wienia nad nickami, /voice. Moderacja (mute) dla rangi MOD.";
    }
    @Override public String conflictingModId() { return null; }
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    @Override public Rank requiredRank() { return Rank.ANY; }

    /**
     * Sprawdza czy Voice moze w ogole działać — modul wlaczony, zgoda,
     * wspierany serwer i voicechat wlaczony w configu.
     */
    public boolean isActiveOnServer() {
        // Checked every tick by the handler; all four conditions must hold, and any one failing
        // starts the stop grace countdown.
        return isEnabled() && Consent.given() && VoiceServerGate.isOnSupportedServer() && VoiceConfig.get().enabled;
    }

    public VoiceClient client() { return client; }
    public VoiceCapture capture() { return capture; }
    public VoicePlayback playback() { return playback; }

    @Override
    public void onClientInit() {
        // Must run first, because the key defaults and the log line below read VoiceConfig.get().
        VoiceConfig.load();
        AuditLog.log("[ExtremePlus Voice] init: enabled(cfg)=" + VoiceConfig.get().enabled
            + " mode=" + VoiceConfig.get().mode);
        client = new VoiceClient();
        // Capture is built on the same client instance that startAll starts.
        capture = new VoiceCapture(client);
        playback = new VoicePlayback();
        // Connect client.RX → playback per-speaker decoder.
        client.setAudioListener(p -> playback.onAudio(p.sender(), p.x(), p.y(), p.z(), p.opus(), p.senderRange()));

        // PTT KeyMapping.
        pttKey = new class_304(
            "key.nametagmod.voice_ptt",
            class_3675.class_307.field_1668,
            VoiceConfig.get().pttKeyCode,
            "category.nametagmod"
        );
        // Registration happens once at init, so later changes to pttKeyCode are not applied to
        // this binding here.
        KeyBindingHelper.registerKeyBinding(pttKey);

        // Klawisz "Audio graczy" — domyslnie nieprzypisany. Rebind w Controls.
        audioPlayersKey = new class_304(
            "key.nametagmod.voice_audio_players",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_UNKNOWN,
            "category.nametagmod"
        );
        // Unbound by default (GLFW_KEY_UNKNOWN); rawKeyDown returns false for that code.
        KeyBindingHelper.registerKeyBinding(audioPlayersKey);

        voiceSettingsKey = new class_304(
            "key.nametagmod.voice_settings",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_UNKNOWN,
            "category.nametagmod"
        );
        KeyBindingHelper.registerKeyBinding(voiceSettingsKey);

        // Lifecycle: start capture/client/playback when serwer aktywny, stop 2s po.
        int[] inactiveTicks = {0};
        // Number of consecutive inactive ticks tolerated before stopAll runs.
        final int STOP_GRACE_TICKS = 40; // ~2s at 20 TPS
        // Runs at the end of every client tick; the whole body sits inside one try so that an
        // error skips the rest of that tick only.
        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> {
            try {
            // Klawisze otwierajace panel ustawien — drain wszystkich klikniec z kolejki.
            { // osobny scope — nazwa `mc` uzyta ponizej ponownie
                // method_1436 is called until it returns false, so all queued presses are consumed
                // in one tick and several presses open at most one screen.
                boolean openSettings = false;
                while (voiceSettingsKey != null && voiceSettingsKey.method_1436()) openSettings = true;
                boolean openPlayers = false;
                while (audioPlayersKey != null && audioPlayersKey.method_1436()) openPlayers = true;
                if (openSettings || openPlayers) {
                    class_310 mc = class_310.method_1551();
                    // Opens only when the module is enabled, mc.field_1755 is null and
                    // mc.field_1724 is set; if both keys fired, the player volume screen wins.
                    if (isEnabled() && mc.field_1755 == null && mc.field_1724 != null) {
                        mc.method_1507(openPlayers ? new VoicePlayerVolumeScreen(null) : new VoiceSettingsScreen(null));
                    }
                }
            }

            // Gdy user ma wylaczony Voice w Settings, chwilowa notka dla PTT-down.
            // Notka tylko gdy user WLASNIE zaczynal mowic w czasie gry (nie w chacie).
            if (!VoiceConfig.get().enabled && pttKey != null) {
                // Same key test as the active branch: the raw GLFW state or the binding's own
                // state.
                boolean pttDown = rawKeyDown(pttKey) || pttKey.method_1434();
                class_310 mc = class_310.method_1551();
                boolean chatOpen = mc.field_1755 instanceof class_408;
                // Fires only on the press edge, with chat closed and both field_1724 and
                // method_1558 non-null, and sets a deadline 3 seconds ahead.
                if (pttDown && !pttWasDownDisabled && !chatOpen && mc.field_1724 != null && mc.method_1558() != null) {
                    VoiceState.settingsOffNoticeUntil = System.currentTimeMillis() + 3000L;
                }
                // Storing the current state here means holding the key does not re-arm the notice
                // every tick.
                pttWasDownDisabled = pttDown;
            } else {
                pttWasDownDisabled = false;
            }

            // Example: 39 inactive ticks followed by one active tick resets the counter to 0 and
            // nothing stops. The counter only advances while started.
            boolean active = isActiveOnServer();
            if (active) {
                inactiveTicks[0] = 0;
                if (!started) startAll();
            } else if (started) {
                inactiveTicks[0]++;
                if (inactiveTicks[0] >= STOP_GRACE_TICKS) {
                    stopAll();
                    inactiveTicks[0] = 0;
                }
            }
            // Push-to-talk and notices run only after startAll has set started.
            if (started && capture != null && playback != null) {
                // PTT nie odpala mowy gdy chat jest otwarty.
                boolean chatOpen = class_310.method_1551().field_1755 instanceof class_408;
                // Chat being open forces false, so typing the PTT key in chat never holds the
                // microphone.
                boolean nowDown = (rawKeyDown(pttKey) || pttKey.method_1434()) && !chatOpen;
                capture.setPttHeld(nowDown);
                // Jesli user WLASNIE zaczyna mowic (edge), a jest globalnie wyciszony -
                // napomknij na chacie.
                if (nowDown && !pttWasDown) lastPttPressMs = System.currentTimeMillis();
                // Press edge only. Muted means a non-empty myMuteBy or a future myMuteUntilEpoch;
                // an until of 0 or less prints as permanent, and until = now + 125 prints "2m 5s".
                if (nowDown && !pttWasDown) {
                    long nowSec = System.currentTimeMillis() / 1000L;
                    boolean muted = (VoiceState.myMuteBy != null && !VoiceState.myMuteBy.isEmpty())
                        || VoiceState.myMuteUntilEpoch > nowSec;
                    if (muted) {
                        class_310 mc = class_310.method_1551();
                        if (mc.field_1724 != null) {
                            String dur = VoiceState.myMuteUntilEpoch <= 0 ? "na sta\u0142e"
                                : fmtMuteLeft(Math.max(0, VoiceState.myMuteUntilEpoch - nowSec));
                            String head = VoiceState.myMuteUntilEpoch > 0
                                ? "Jeste\u015b wyciszony jeszcze " + dur
                                : "Jeste\u015b wyciszony " + dur;
                            // Builds one chat line from the gradient prefix, a separator and the
                            // head text, then appends reason and moderator only when they are
                            // non-empty.
                            class_5250 msg = Broadcast.epGradient().method_10852(
                                class_2561.method_43470(" \u00bb ")
                                    .method_27694(s -> s.method_36139(0xFF8A5CFF).method_10982(false))
                            ).method_10852(
                                class_2561.method_43470(head)
                                    .method_27694(s -> s.method_36139(0xFFFF5555).method_10982(true))
                            );
                            if (VoiceState.myMuteReason != null && !VoiceState.myMuteReason.isEmpty()) {
                                msg.method_10852(class_2561.method_43470(" \u00b7 Pow\u00f3d: " + VoiceState.myMuteReason)
                                    .method_27694(s -> s.method_36139(0xFFFF9090).method_10982(false)));
                            }
                            if (VoiceState.myMuteBy != null && !VoiceState.myMuteBy.isEmpty()) {
                                msg.method_10852(class_2561.method_43470(" (od: " + VoiceState.myMuteBy + ")")
                                    .method_27694(s -> s.method_36139(0xFFB08080).method_10982(false)));
                            }
                            mc.field_1724.method_7353(msg, false);
                        }
                    } else if (!VoiceState.canSpeak) {
                        // Mowienie niedozwolone - chwilowa notka.
                        VoiceState.voiceOffNoticeUntil = System.currentTimeMillis() + 3000L;
                    }
                }
                // Updated after the edge checks so that the next tick compares against this tick's
                // state.
                pttWasDown = nowDown;
                // Zmiana stanu "zezwolone przez serwer" - notka na chacie.
                boolean nowCanSpeak = VoiceState.canSpeak;
                // Only a change of VoiceState.canSpeak prints; prevCanSpeak is updated even when
                // field_1724 is null, so a change seen then is never announced.
                if (nowCanSpeak != prevCanSpeak) {
                    var mc = class_310.method_1551();
                    if (mc.field_1724 != null) {
                        if (!nowCanSpeak) {
                            mc.field_1724.method_7353(class_2561
                                    .method_43470("VoiceChat zostal tymczasowo wylaczony")
                                    .method_27692(class_124.field_1061), false);
                        } else {
                            mc.field_1724.method_7353(class_2561
                                    .method_43470("VoiceChat zostal ponownie wlaczony")
                                    .method_27692(class_124.field_1060), false);
                        }
                    }
                    prevCanSpeak = nowCanSpeak;
                }
                // Runs in this order each started tick: playback tick, then mute note, then
                // moderator event printing.
                playback.tick();
                maybeNotifyMute();
                maybeBroadcastEvents();
            }
            } catch (Throwable t) {
                // Defensive — voice error must never crash the client tick.
                // Throttle the log per (class, msg) sig + minute so repeated errors don't spam it.
                logTickErrorThrottled(t);
            }
        });

        // Client-only commands (/voice ...).
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, reg) -> VoiceCommands.register(dispatcher));

        // HUD overlay.
        try { VoiceHud.register(); } catch (Throwable t) { AuditLog.log("[ExtremePlus Voice] VoiceHud register failed: " + t); }

        // Voice range indicator.
        try { VoiceRangeIndicator.register(); } catch (Throwable t) { AuditLog.log("[ExtremePlus Voice] VoiceRangeIndicator register failed: " + t); }

        // Safety: save config + stop voice on client close.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // Config is saved before stopAll; because stopAll is synchronized, the hook waits for
            // any startAll still running.
            try { VoiceConfig.save(); } catch (Throwable ignored) {}
            stopAll();
        }, "EP-VoiceShutdown"));
    }

    /**
     * Synchronized and idempotent; called from the tick thread and stopAll also from the shutdown
     * hook. On any failure stopAll runs as after a start, so what did start is stopped again.
     */
    public synchronized void startAll() {
        if (started) return;
        try {
            client.start();
            playback.setEnabled(true);
            // A failing output device selection is ignored, so start continues with whatever
            // device playback already has.
            try { playback.selectOutputDevice(VoiceConfig.get().outputDeviceName); } catch (Throwable ignored) {}
            // capture start tylko gdy user WLACZYL voicechat (toggle).
            if (VoiceConfig.get().enabled) {
                // The microphone opens only when voice is enabled in config at the moment of
                // start.
                capture.start(VoiceConfig.get().inputDeviceName);
            }
            started = true;
            AuditLog.log("[ExtremePlus Voice] started (mic=" + capture.isMicEnabled() + ")");
        } catch (Throwable t) {
            AuditLog.log("[ExtremePlus Voice] startAll FAILED: " + t);
            // Setting the flag first is what lets stopAll's guard pass, so the partial start is
            // stopped.
            started = true;
            stopAll();
        }
    }

    /**
     * Each step has its own try, so a failing capture stop still lets the client and playback
     * stop; only Exception is caught there.
     */
    public synchronized void stopAll() {
        if (!started) return;
        try { capture.stop(); } catch (Exception ignored) {}
        try { client.stop(); } catch (Exception ignored) {}
        try { playback.setEnabled(false); } catch (Exception ignored) {}
        try { playback.shutdown(); } catch (Exception ignored) {}
        started = false;
        AuditLog.log("[ExtremePlus Voice] stopped");
    }

    public boolean isStarted() { return started; }

    /** Wyslij request globalnego mute/unmute.
     *  Uruchamia request w tle, wynik drukuje na chacie gracza. */
    public void triggerGlobalMute(String nick, boolean add, int minutes, String reason) {
        class_310 mc = class_310.method_1551();
        // Does nothing, not even a chat message, when field_1724 or its field_3944 is null.
        if (mc.field_1724 == null || mc.field_1724.field_3944 == null) return;
        // Resolve nick -> uuid via player list.
        String uuid = null;
        // Takes the first list entry whose name matches the nick ignoring case and whose id is
        // non-null.
        for (var pi : mc.field_1724.field_3944.method_2880()) {
            if (pi.method_2966() != null && pi.method_2966().getName() != null && pi.method_2966().getName().equalsIgnoreCase(nick)) {
                if (pi.method_2966().getId() != null) { uuid = pi.method_2966().getId().toString(); break; }
            }
        }
        if (uuid == null) {
            mc.field_1724.method_7353(
                class_2561.method_43470("[ExtremePlus Voice] Nie znalazlem '" + nick + "' w grze.")
                    .method_27692(class_124.field_1054), false);
            return;
        }
        final String finalUuid = uuid;
        final String safeReason = reason == null ? "" : reason.trim();
        // Negative minutes become 0; 15 minutes gives 900 seconds, and 0 is reported as indefinite
        // in the success text.
        final int seconds = Math.max(0, minutes) * 60;
        new Thread(() -> {
            if (client == null) {
                mc.field_1724.method_7353(
                    class_2561.method_43470("[ExtremePlus Voice] Klient nie zainicjowany.").method_27692(class_124.field_1061), false);
                return;
            }
            // A null result is treated as success and any string as the error text; the call runs
            // on this thread, so the tick thread does not wait on it.
            String err = client.requestModGlobalMute(finalUuid, add, seconds, safeReason);
            String msg;
            class_124 col;
            if (err == null) {
                String duration = add
                    ? (seconds > 0 ? " na " + minutes + " min" : " BEZTERMINOWO")
                    : "";
                String reasonPart = (add && !safeReason.isEmpty()) ? " (powod: " + safeReason + ")" : "";
                msg = "[ExtremePlus Voice] " + (add ? "Zmute-owano " : "Odmute-owano ") + nick + duration + reasonPart + ".";
                col = class_124.field_1068;
            } else {
                msg = "[ExtremePlus Voice] Operacja nieudana: " + err;
                col = class_124.field_1061;
            }
            final String fm = msg; final class_124 fc = col;
            // The result is posted through mc.execute and field_1724 is rechecked there, since the
            // player may have left while the request ran.
            mc.execute(() -> { if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(fm).method_27692(fc), false); });
        }, "EP-VoiceModerate-EAP").start();
    }

    // Stan ostatnio wyslanej notki o mute — kiedy mute usera sie zmieni
    // (zaczal/skonczyl sie), wrzucamy jedna wiadomosc na chat.
    private volatile long lastNotifiedMuteUntil = -1;
    /**
     * Together with lastNotifiedMuteUntil (where -1 means no mute note is outstanding), this
     * remembers the last announced mute so that it is printed once.
     */
    private volatile String lastNotifiedMuteBy = "";

    public void maybeNotifyMute() {
        long until = VoiceState.myMuteUntilEpoch;
        String by = VoiceState.myMuteBy;
        String reason = VoiceState.myMuteReason;
        // A mute counts only with a non-empty myMuteBy and an until that is 0 (no end) or still in
        // the future.
        boolean iAmMuted = !by.isEmpty() && (until == 0 || until > System.currentTimeMillis() / 1000L);
        if (!iAmMuted && lastNotifiedMuteUntil == -1L)  return;
        // Only a change in the stored until or by passes here; iAmMuted turning false while both
        // fields stay the same returns at this line.
        if (until == lastNotifiedMuteUntil && by.equals(lastNotifiedMuteBy)) return;
        // Remembered state is updated before the field_1724 check, so a change seen while
        // field_1724 is null is not announced later.
        lastNotifiedMuteUntil = iAmMuted ? until : -1;
        lastNotifiedMuteBy = iAmMuted ? by : "";
        var mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        if (iAmMuted) {
            String when;
            if (until == 0) when = "BEZTERMINOWO (do unmute)";
            else {
                // Example: 45 s left gives "za 45s", 150 gives "za 2 min" and 5400 gives "za 1 h
                // 30 min".
                long secs = until - System.currentTimeMillis()/1000L;
                if (secs < 60) when = "za " + secs + "s";
                else if (secs < 3600) when = "za " + (secs/60) + " min";
                else when = "za " + (secs/3600) + " h " + ((secs%3600)/60) + " min";
            }
            String reasonPart = (reason != null && !reason.isEmpty()) ? " (powod: " + reason + ")" : "";
            mc.field_1724.method_7353(
                class_2561.method_43470("[ExtremePlus Voice] Zostales zmute-owany w voicechacie przez " + by + " - wraca " + when + reasonPart)
                    .method_27692(class_124.field_1061),
                false
            );
        } else {
            mc.field_1724.method_7353(
                class_2561.method_43470("[ExtremePlus Voice] Mute w voicechacie wygasl - mozesz znow gadac.")
                    .method_27692(class_124.field_1060),
                false
            );
        }
    }

    /**
     * Wypisuje na chacie nowe mute_events z ostatniego payloadu setRecentEvents()
     * — tylko gdy gracz ma uprawnienia moderatora.
     *
     * <p>Deduplikacja po {@code ts} (lastSeenEventTs).
     */
    public void maybeBroadcastEvents() {
        // Only moderators see events, and lastSeenEventTs does not move for others.
        if (!Permissions.modAllowed()) return;
        // Reads the volatile list once, so a setRecentEvents call during the loop does not change
        // what is iterated.
        JsonArray events = lastEvents;
        if (events == null || events.isEmpty()) return;
        long maxTs = VoiceState.lastSeenEventTs;
        var mc = class_310.method_1551();
        // Returning before the loop leaves lastSeenEventTs unchanged, so these events print once
        // field_1724 is set.
        if (mc.field_1724 == null) return;
        for (int i = 0; i < events.size(); i++) {
            JsonObject ev = events.get(i).getAsJsonObject();
            long ts = ev.has("ts") ? ev.get("ts").getAsLong() : 0;
            // Example: with lastSeenEventTs at 100 and events at 90, 120 and 110, only 120 and 110
            // print and the stored value becomes 120; an event without ts counts as 0.
            if (ts <= VoiceState.lastSeenEventTs) continue;
            if (ts > maxTs) maxTs = ts;
            String op = ev.has("op") ? ev.get("op").getAsString() : "";
            String tgt = ev.has("target") ? ev.get("target").getAsString() : "?";
            String by = ev.has("by") ? ev.get("by").getAsString() : "?";
            // Shown in whole minutes: 90 seconds prints "1 min", and 0 prints as indefinite.
            int secs = ev.has("seconds") ? ev.get("seconds").getAsInt() : 0;
            String rsn = (ev.has("reason") && !ev.get("reason").isJsonNull())
                ? ev.get("reason").getAsString() : "";
            // Target UUID -> nick lookup przez online list (best-effort).
            String tgtNick = nickForUuid(tgt);
            String text;
            // Any op other than "add", including a missing one, is printed as an unmute.
            if ("add".equals(op)) {
                String d = (secs > 0) ? (secs/60) + " min" : "BEZTERMINOWO";
                text = "[ExtremePlus Voice] " + by + " zmute-owal " + tgtNick + " na " + d + (rsn.isEmpty() ? "" : " (powod: " + rsn + ")");
            } else {
                text = "[ExtremePlus Voice] " + by + " odmute-owal " + tgtNick;
            }
            mc.field_1724.method_7353(
                class_2561.method_43470(text).method_27692(class_124.field_1076),
                false
            );
        }
        VoiceState.lastSeenEventTs = maxTs;
    }
    /** Cached list of recent events from server (incl. ones already sent). */
    private volatile JsonArray lastEvents = null;
    private volatile boolean firstEventsSeen = false;
    /**
     * Stores the list for maybeBroadcastEvents; the first call also raises lastSeenEventTs to the
     * largest ts, so events already in the list never print.
     */
    public void setRecentEvents(JsonArray arr) {
        this.lastEvents = arr;
        if (!firstEventsSeen) {
            // pierwsza próba - zaladuj lastSeenEventTs z max ts (zeby nie wyprintowac
            // historii przy pierwszym pollu po uruchomieniu MC).
            firstEventsSeen = true;
            // A null first list still sets firstEventsSeen, so priming is skipped for good.
            if (arr != null) {
                long maxTs = VoiceState.lastSeenEventTs;
                for (int i = 0; i < arr.size(); i++) {
                    JsonObject ev = arr.get(i).getAsJsonObject();
                    long ts = ev.has("ts") ? ev.get("ts").getAsLong() : 0;
                    if (ts > maxTs) maxTs = ts;
                }
                VoiceState.lastSeenEventTs = maxTs;
            }
        }
    }

    /**
     * Compares each online entry's id to the argument ignoring case; if none matches or lookup
     * throws, it returns the first 8 characters plus an ellipsis, or the whole string when
     * shorter, such as "?".
     */
    private static String nickForUuid(String uuidLower) {
        try {
            var mc = class_310.method_1551();
            if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
                for (class_640 pi : mc.field_1724.field_3944.method_2880()) {
                    if (pi.method_2966() != null && pi.method_2966().getId() != null &&
                        pi.method_2966().getId().toString().equalsIgnoreCase(uuidLower)) {
                        return pi.method_2966().getName();
                    }
                }
            }
        } catch (Throwable ignored) {}
        return uuidLower.length() >= 8 ? uuidLower.substring(0, 8) + "\u2026" : uuidLower;
    }

    /** State for log throttling */
    private volatile long lastTickErrorLogMs = 0L;
    /**
     * Signature and time of the last logged tick error, read and written by logTickErrorThrottled.
     */
    private volatile String lastTickErrorSig = "";

    /**
     * Log tick error z throttlem — powtarzajaca sie sig (cls+msg) jest logowana
     * najwyzej raz na 60s.
     */
    private void logTickErrorThrottled(Throwable t) {
        String sig = t.getClass().getName() + ":" + (t.getMessage() == null ? "" : t.getMessage());
        long now = System.currentTimeMillis();
        // Only an identical signature within 60 s is dropped; two alternating errors change the
        // signature each time and are both logged.
        if (sig.equals(lastTickErrorSig) && (now - lastTickErrorLogMs) < 60_000L) {
            // Wciąż ta sama sig + mniej niż minuta temu - cisza
            return;
        }
        lastTickErrorSig = sig;
        lastTickErrorLogMs = now;
        AuditLog.log("[ExtremePlus Voice] tick error (silenced for 60s): " + t);
    }

    @Override
    public Module.OMenuButton oMenuButton() {
        // Passes the current field_1755 screen to the settings screen, while the key path passes
        // null.
        return new Module.OMenuButton("Voicechat", () -> {
            class_310 mc = class_310.method_1551();
            mc.method_1507(new VoiceSettingsScreen(mc.field_1755));
        });
    }
}
