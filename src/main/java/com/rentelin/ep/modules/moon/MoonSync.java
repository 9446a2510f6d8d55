package com.rentelin.ep.modules.moon;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.Consent;
import com.rentelin.nametagmod.EpHttp;
import com.rentelin.nametagmod.EpPoll;
import com.rentelin.nametagmod.Permissions;

import java.net.http.HttpClient;
import java.time.Duration;

import net.minecraft.class_310;

/**
 * Synchronizacja eventu ksiezyca z serwerem: stan z sekcji "moon" w EpPoll trafia do
 * {@link MoonState#applyServer} i (bez oczekujacej komendy) do desired*; pola zmienione
 * komenda /moon ida do moon.php, reszte backend zostawia, jak jest w evencie.
 */
public final class MoonSync {
    private static final String MOON_URL = "https://backend.example/moon.php";
    /**
     * Send loop period: a pending /moon command goes out within about one second.
     */
    private static final long INTERVAL_MS = 1000;

    /**
     * Guards startPolling so only one sync thread is ever started.
     */
    private static volatile boolean started = false;
    /** Ostatni stan eventu z serwera zapisany w dzienniku. */
    private static volatile String lastApplied = null;
    /** Stan eventu przepisany ostatnio do desired* (null = jeszcze nie bylo pollingu). */
    private static volatile JsonObject base = null;

    private MoonSync() {}

    /** Sekcja "moon": {face, phase, effect, nick, warpElapsedMs}; brak dostepu albo zla sekcja = event off. */
    public static void applyFromPoll(JsonElement section) {
        // Clearing lastApplied makes the next valid section get logged again, even if it is
        // unchanged.
        if (!MoonModule.INSTANCE.isEnabled() || section == null || !section.isJsonObject()) {
            MoonState.clearApplied();
            lastApplied = null;
            return;
        }
        JsonObject o = section.getAsJsonObject();
        // Missing keys default to off, phase 0 and an empty nick (everyone). A value of the wrong
        // type throws from the Gson getter.
        boolean face = o.has("face") && o.get("face").getAsBoolean();
        int phase = o.has("phase") ? o.get("phase").getAsInt() : 0;
        boolean effect = o.has("effect") && o.get("effect").getAsBoolean();
        String nick = o.has("nick") ? o.get("nick").getAsString() : "";
        // While a command is pending, a poll must not overwrite desired* or base; otherwise the
        // admin's change would vanish from the diff before it is sent.
        if (!MoonState.engaged) {                     // bez czekajacej komendy stan zadany = stan eventu
            MoonState.desiredPlayerFace = face;
            MoonState.desiredWarpPhase = phase;
            MoonState.desiredEffect = effect;
            MoonState.desiredEffectNick = nick;
            base = desired();
        }
        class_310 mc = class_310.method_1551();
        // Czas dnia bez warpu; przy aktywnym warpie applyServer i tak bierze ostatni "real".
        float real = mc.field_1687 != null ? mc.field_1687.method_30274(1f) : 0f;
        MoonState.applyServer(face, phase, effect, nick, real,
                o.has("warpElapsedMs") ? o.get("warpElapsedMs").getAsLong() : 0L);
        String applied = "face=" + face + " phase=" + phase + " effect=" + effect + " nick=" + nick;
        // Logs only on change, so polling every cycle does not flood the log.
        if (!applied.equals(lastApplied)) AuditLog.log("[MOON] event: " + applied);
        lastApplied = applied;
    }

    /**
     * Uses the same keys as the server section, so each field compares directly with base.
     */
    private static JsonObject desired() {
        JsonObject o = new JsonObject();
        o.addProperty("face", MoonState.desiredPlayerFace);
        o.addProperty("phase", MoonState.desiredWarpPhase);
        o.addProperty("effect", MoonState.desiredEffect);
        o.addProperty("nick", MoonState.desiredEffectNick);
        return o;
    }

    /** Startuje watek EP-MoonSync (raz): co 1 s wysyla stan zadany admina po komendzie /moon. */
    public static synchronized void startPolling() {
        if (started) return;
        started = true;
        Thread t = new Thread(MoonSync::loop, "EP-MoonSync");
        t.setDaemon(true);
        t.start();
    }

    private static void loop() {
        HttpClient http = EpHttp.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        while (true) {
            // Sleeps before each check; an interrupt ends the thread for good.
            try { Thread.sleep(INTERVAL_MS); } catch (InterruptedException e) { return; }
            // engaged = przyjeta komenda /moon od ostatniej wysylki; bez niej nic nie wysylamy.
            if (!Consent.given() || !Permissions.adminAllowed() || !MoonState.engaged) continue;
            JsonObject o = desired();
            // Tylko pola zmienione komendami; reszta zostaje, jak jest w evencie (inny admin mogl ja zmienic).
            JsonObject b = base;
            // Example: base {phase:2, effect:false}, then /moon sets phase 3, so the body becomes
            // {"phase":3}. With base null (no poll yet), every field is sent.
            if (b != null) b.keySet().forEach(k -> { if (b.get(k).equals(o.get(k))) o.remove(k); });
            // Cleared before sending, so a command accepted during the request sets it again and
            // goes out next cycle. A failed send sets it back.
            MoonState.engaged = false;
            if (send(http, o.toString())) {
                EpPoll.pollNow();                     // nowy stan wraca od razu, nie po 3 s
            } else {
                MoonState.engaged = true;             // ponow w nastepnym cyklu
            }
        }
    }

    private static boolean send(HttpClient http, String body) {
        try {
            // The signature is computed over the exact body that is posted.
            String url = EpHttp.url(MOON_URL) + "?" + EpHttp.who() + "&sig=" + EpHttp.sign(MoonSecret.VALUE, body);
            int code = EpHttp.postJson(http, url, body, 5).statusCode();
            // Only 200 counts as success; any other code or an exception makes the loop retry.
            if (code == 200) return true;
            AuditLog.log("[MOON] moon.php HTTP " + code);
        } catch (Exception e) {
            AuditLog.log("[MOON] sync: " + e);
        }
        return false;
    }
}
