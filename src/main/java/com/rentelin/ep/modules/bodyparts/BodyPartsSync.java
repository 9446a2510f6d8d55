package com.rentelin.ep.modules.bodyparts;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.Consent;
import com.rentelin.nametagmod.EpHttp;
import com.rentelin.nametagmod.EpPoll;

/**
 * Synchronizacja stanu czesci ciala: sekcja "bodyparts" z EpPoll trafia do BodyPartsRuntime,
 * a wlasna tabela (BodyPartsState) idzie na sync.php po kazdej zmianie (klucz "bodyparts").
 * Reset admina (nick albo "*") idzie na bodyparts.php, ktory dopisuje go do listy "resets" sekcji.
 */
public final class BodyPartsSync {
    private BodyPartsSync() {}

    private static final String RESET_URL = "https://backend.example/bodyparts.php";
    private static final long INTERVAL_MS = 3000;
    /** Resety do wyslania, po kolei. */
    private static final Queue<String> RESETS = new ConcurrentLinkedQueue<>();
    private static final Object WAKE = new Object();
    /**
     * started is set only inside the synchronized startPolling, so at most one sender thread runs.
     */
    private static volatile boolean started = false;
    /** Zmiana w trakcie wysylki nie przepada: petla nie czeka, gdy byl poke. */
    private static boolean poked = false;
    /** Ostatnio wyslana tabela; null na starcie, wiec pierwsza wysylka czysci tabele z poprzedniego uruchomienia. */
    private static volatile String lastSent = null;
    // Ostatni blad w dzienniku: ten sam blad nie jest logowany co 3 s.
    private static volatile String lastError = null;

    /** Sekcja: {"uuid":{"nick","cut":[nazwy],"items":[{"part":nazwa,"holder":uuid,"source":uuid,"x","y","z"}]},"resets":[..]}. */
    public static void applyFromPoll(JsonElement section) {
        // State goes first: it stores the shared section and schedules pending resets before the
        // runtime view is replaced.
        BodyPartsState.fromPoll(section);
        BodyPartsRuntime.setActive(parse(section));
    }

    static Map<UUID, BodyPartsRuntime.Active> parse(JsonElement section) {
        Map<UUID, BodyPartsRuntime.Active> map = new HashMap<>();
        if (section == null || !section.isJsonObject()) return map;
        for (Map.Entry<String, JsonElement> e : section.getAsJsonObject().entrySet()) {
            try {
                if (!e.getValue().isJsonObject()) continue;
                JsonObject o = e.getValue().getAsJsonObject();
                BodyPartsRuntime.Active a = new BodyPartsRuntime.Active();
                if (o.has("cut") && o.get("cut").isJsonArray())
                    for (JsonElement n : o.getAsJsonArray("cut")) a.cutMask |= BodyParts.bitForName(n.getAsString());
                if (o.has("items") && o.get("items").isJsonArray())
                    for (JsonElement ie : o.getAsJsonArray("items")) {
                        JsonObject j = ie.getAsJsonObject();
                        BodyPartsRuntime.Item i = new BodyPartsRuntime.Item();
                        i.part = BodyParts.bitForName(j.has("part") ? j.get("part").getAsString() : null);
                        // An unknown part skips only this item.
                        if (i.part == 0) continue; // nieznana czesc - ignoruj
                        i.holder = uuid(j, "holder");
                        i.source = uuid(j, "source");
                        i.x = j.has("x") ? j.get("x").getAsDouble() : 0;
                        i.y = j.has("y") ? j.get("y").getAsDouble() : 0;
                        i.z = j.has("z") ? j.get("z").getAsDouble() : 0;
                        a.items.add(i);
                    }
                // Entries with no cut and no items are not stored. A key that is not a UUID throws
                // and drops only this entry.
                if (a.cutMask != 0 || !a.items.isEmpty()) map.put(UUID.fromString(e.getKey()), a);
            } catch (RuntimeException ignored) {
                // zly wpis pomijamy, reszta sekcji zostaje
            }
        }
        return map;
    }

    private static UUID uuid(JsonObject j, String key) {
        // JSON null counts as absent. A malformed UUID throws, and the whole target entry is
        // skipped.
        return j.has(key) && !j.get(key).isJsonNull() ? UUID.fromString(j.get(key).getAsString()) : null;
    }

    /** Startuje watek EP-BodyParts (raz): wysyla tabele, gdy sie zmienila (co 3 s albo od razu po poke). */
    public static synchronized void startPolling() {
        if (started) return;
        started = true;
        Thread t = new Thread(BodyPartsSync::loop, "EP-BodyParts");
        t.setDaemon(true);
        t.start();
    }

    /** Reset (nick albo "*") do wyslania przy nastepnym cyklu. */
    static void reset(String nick) {
        RESETS.add(nick);
    }

    /** Wyslij zmiane teraz zamiast czekac na nastepny cykl. */
    public static void poke() {
        synchronized (WAKE) {
            poked = true;
            WAKE.notifyAll();
        }
    }

    private static void loop() {
        HttpClient http = EpHttp.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        while (true) {
            try {
                // A reset leaves the queue only after sendReset returns normally. A failure leaves
                // it at the head, so it is retried next cycle with the order kept. Without consent
                // nothing is sent.
                for (String r; Consent.given() && (r = RESETS.peek()) != null; RESETS.remove()) sendReset(http, r);
                String body = BodyPartsState.toJson().toString();
                // The table is not sent before the first poll, so seen is never sent as -1. An
                // unchanged body is not sent again.
                if (!body.equals(lastSent) && Consent.given() && BodyPartsState.polled()) push(http, body);
                // Cleared after a clean cycle, so an error that comes back after a recovery is
                // logged again.
                lastError = null;
            } catch (Exception e) {
                if (!e.toString().equals(lastError)) AuditLog.log("[BodyParts] wysylka: " + e);
                lastError = e.toString();
            }
            try {
                synchronized (WAKE) {
                    // A poke during the cycle skips the wait; the flag is reset either way, so one
                    // wait covers many pokes.
                    if (!poked) WAKE.wait(INTERVAL_MS);
                    poked = false;
                }
            } catch (InterruptedException e) {
                // An interrupt ends the sender thread for good.
                return;
            }
        }
    }

    private static void sendReset(HttpClient http, String nick) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("reset", nick);
        int code = EpHttp.postJson(http, EpHttp.url(RESET_URL) + "?" + EpHttp.who(), o.toString(), 10).statusCode();
        // A non-200 status throws, which keeps the reset queued.
        if (code != 200) throw new IllegalStateException("HTTP " + code);
        EpPoll.pollNow();
    }

    private static void push(HttpClient http, String body) throws Exception {
        int code = EpPoll.push(http, "bodyparts", "&t=" + System.currentTimeMillis(), body, 10);
        if (code != 200) throw new IllegalStateException("HTTP " + code);
        // lastSent changes only on 200, so a body that failed to send is sent again on the next
        // cycle.
        lastSent = body;
        EpPoll.pollNow(); // wlasny widok od razu, inni przy swoim nastepnym pollingu
    }
}
