package com.rentelin.ep.modules.streamtweaks;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.Consent;
import com.rentelin.nametagmod.EpHttp;
import com.rentelin.nametagmod.EpPoll;

import dev.syriria.SyriRiaConfig;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Synchronizacja ustawien streamerow (klucz "streamtweaks"): moje ustawienia ukrywania (gdy jestem
 * streamerem/adminem) ida na sync.php przy kazdej zmianie, podpisane wspolnym sekretem, a sekcja
 * poll.php ({"&lt;uuid&gt;": {radius, hide, boundary}}) trafia do {@link StreamTweaksRuntime}.
 */
public final class StreamTweaksSync {
    private static final String KEY = "streamtweaks";
    private static final long INTERVAL_MS = 1000;

    private static volatile boolean started = false;
    /** Ostatnio wyslane ustawienia; na starcie "nic nie ukrywam", wiec zwykly gracz nic nie wysyla. */
    private static volatile String lastSent = settings(false, 0, false).toString();

    private StreamTweaksSync() {}

    /**
     * Replaces the whole active map on every poll. A missing or non-object section clears it. An
     * entry whose key is not a UUID or whose value is not an object is skipped on its own. A
     * missing radius means 0, and a missing hide or boundary means false.
     */
    public static void applyFromPoll(JsonElement section) {
        if (section == null || !section.isJsonObject()) { StreamTweaksRuntime.clear(); return; }
        Map<UUID, StreamTweaksRuntime.Rec> map = new ConcurrentHashMap<>();
        for (Map.Entry<String, JsonElement> e : section.getAsJsonObject().entrySet()) {
            try {
                JsonObject o = e.getValue().getAsJsonObject();
                map.put(UUID.fromString(e.getKey()), new StreamTweaksRuntime.Rec(
                        o.has("radius") ? o.get("radius").getAsInt() : 0,
                        o.has("hide") && o.get("hide").getAsBoolean(),
                        o.has("boundary") && o.get("boundary").getAsBoolean()));
            } catch (RuntimeException ignored) {
                // zly wpis pomijamy, reszta mapy zostaje
            }
        }
        StreamTweaksRuntime.setActive(map);
    }

    /** Startuje watek EP-StreamTweaksSync (raz). */
    public static synchronized void startPolling() {
        // The check runs under the class lock, so at most one loop thread is ever started.
        if (started) return;
        started = true;
        Thread t = new Thread(StreamTweaksSync::loop, "EP-StreamTweaksSync");
        // Daemon, so this thread does not keep the JVM alive at exit.
        t.setDaemon(true);
        t.start();
    }

    /** Moje ustawienia dla innych; bez uprawnien albo z wylaczonym ukrywaniem nic nie ukrywam (i nie ma GRANICY). */
    private static JsonObject mine() {
        SyriRiaConfig c = SyriRiaConfig.get();
        if (!StreamTweaksModule.INSTANCE.canHide() || !c.hidePlayers) return settings(false, 0, false);
        return settings(true, c.hideRadius, c.hideBoundary);
    }

    private static JsonObject settings(boolean hide, int radius, boolean boundary) {
        JsonObject o = new JsonObject();
        o.addProperty("radius", radius);
        o.addProperty("hide", hide);
        o.addProperty("boundary", boundary);
        return o;
    }

    private static void loop() {
        HttpClient http = EpHttp.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        while (true) {
            // An interrupt ends the thread, but started stays true, so startPolling will not start
            // it again.
            try { Thread.sleep(INTERVAL_MS); } catch (InterruptedException e) { return; }
            // Without consent nothing is sent and lastSent stays as it is. A change made earlier
            // therefore goes out once consent is given.
            if (!Consent.given()) continue;
            String state = mine().toString();
            // Only a changed state is sent. A failed send leaves lastSent unchanged, so the same
            // state is tried again a second later.
            if (state.equals(lastSent)) continue;
            if (send(http, state)) {
                lastSent = state;
                // Asks for a poll right after a successful send.
                EpPoll.pollNow();
            }
        }
    }

    private static boolean send(HttpClient http, String body) {
        try {
            // The signature covers this exact body string, so the string must not be rebuilt
            // between signing and pushing.
            int code = EpPoll.push(http, KEY, "&sig=" + EpHttp.sign(StreamTweaksSecret.VALUE, body), body, 5);
            // Only 200 counts as sent; any other code is logged and retried on the next loop.
            if (code == 200) return true;
            AuditLog.log("[StreamTweaks] sync.php HTTP " + code);
        } catch (Exception e) {
            AuditLog.log("[StreamTweaks] sync: " + e);
        }
        return false;
    }
}
