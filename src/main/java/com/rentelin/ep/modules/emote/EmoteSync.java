package com.rentelin.ep.modules.emote;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.Consent;
import com.rentelin.nametagmod.EpHttp;
import com.rentelin.nametagmod.EpPoll;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Synchronizacja emotek (klucz "emote"): wlasna poza idzie na sync.php przy kazdej zmianie, a sekcja
 * poll.php ({"&lt;uuid&gt;": {"pose": n}}) wypelnia {@link EmoteRuntime}.
 */
public final class EmoteSync {
    private static final String KEY = "emote";
    private static final long INTERVAL_MS = 250;

    private static volatile boolean started = false;
    /** Ostatnia wyslana poza (0 = nic nie wyslano albo gracz stoi). */
    private static volatile int lastSent = 0;

    private EmoteSync() {}

    public static void applyFromPoll(JsonElement section) {
        // A missing or non-object section clears all remote emotes.
        if (section == null || !section.isJsonObject()) { EmoteRuntime.clear(); return; }
        Map<UUID, Integer> poses = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : section.getAsJsonObject().entrySet()) {
            try {
                // A bad uuid, a non-object value or a missing pose throws and skips only that
                // entry.
                poses.put(UUID.fromString(e.getKey()), e.getValue().getAsJsonObject().get("pose").getAsInt());
            } catch (RuntimeException ignored) {
                // zly wpis pomijamy, reszta mapy zostaje
            }
        }
        EmoteRuntime.setActive(poses);
    }

    /** Startuje watek EP-EmoteSync (raz). */
    public static synchronized void startPolling() {
        // Synchronized with the started flag, so only one thread runs even with concurrent calls.
        if (started) return;
        started = true;
        Thread t = new Thread(EmoteSync::loop, "EP-EmoteSync");
        t.setDaemon(true);
        t.start();
    }

    private static void loop() {
        HttpClient http = EpHttp.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        while (true) {
            try { Thread.sleep(INTERVAL_MS); } catch (InterruptedException e) { return; }
            int pose = EmoteState.pose();
            // Only changes are sent; without consent lastSent stays unchanged, so the pose goes
            // out once consent is given.
            if (pose == lastSent || !Consent.given()) continue;
            if (send(http, pose)) {
                // lastSent moves only after HTTP 200, so a failed send is retried on the next
                // pass, 250 ms later.
                lastSent = pose;
                // Polls at once so the new state shows without waiting for the regular poll.
                EpPoll.pollNow();
            }
        }
    }

    private static boolean send(HttpClient http, int pose) {
        try {
            JsonObject o = new JsonObject();
            o.addProperty("pose", pose);
            int code = EpPoll.push(http, KEY, "", o.toString(), 5);
            if (code == 200) return true;
            AuditLog.log("[Emote] sync.php HTTP " + code);
        } catch (Exception e) {
            AuditLog.log("[Emote] sync: " + e);
        }
        return false;
    }
}
