package com.rentelin.nametagmod;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;


/**
 * Wspolny polling backendu (poll.php): jedno zapytanie co kilka sekund, kazda sekcja odpowiedzi
 * trafia do handlera zarejestrowanego pod jej kluczem. Zapytanie niesie tez liste graczy bez moda
 * z {@link NadzorScout}, a tablica {@code alerts} odpowiedzi wraca do niego.
 */
public final class EpPoll {
    private static final String POLL_URL = "https://backend.example/poll.php";
    private static final String SYNC_URL = "https://backend.example/sync.php";
    private static final long INTERVAL_MS = 3000;

    private static final Map<String, Consumer<JsonElement>> HANDLERS = new ConcurrentHashMap<>();
    private static final Object WAKE = new Object();
    private static volatile boolean started = false;
    // Ostatni blad zapisany w dzienniku: ten sam blad nie jest logowany co 3 s.
    private static volatile String lastError = null;

    private EpPoll() {}

    public static void register(String key, Consumer<JsonElement> handler) {
        HANDLERS.put(key, handler);
    }

    /** Startuje watek EP-Poll (raz). */
    public static synchronized void startPolling() {
        // Guarded by the synchronized method, so at most one EP-Poll thread ever runs.
        if (started) return;
        started = true;
        Thread t = new Thread(EpPoll::loop, "EP-Poll");
        t.setDaemon(true);
        t.start();
    }

    /** POST wlasnej sekcji na sync.php pod kluczem; extra = dalsze parametry zapytania ("&sig=.."). Kod HTTP. */
    public static int push(HttpClient http, String key, String extra, String json, int timeoutSeconds) throws Exception {
        // key is appended without encoding, and extra must bring its own leading "&".
        return EpHttp.postJson(http, EpHttp.url(SYNC_URL) + "?key=" + key + "&" + EpHttp.who() + extra, json, timeoutSeconds).statusCode();
    }

    /** Budzi watek: nastepne zapytanie od razu. */
    public static void pollNow() {
        // Wakes the wait in loop early. If the thread is not waiting at that moment, the wake is
        // lost and the next poll comes after the normal interval.
        synchronized (WAKE) { WAKE.notifyAll(); }
    }

    private static void loop() {
        HttpClient http = EpHttp.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        while (true) {
            try {
                pollOnce(http);
            } catch (Exception e) {
                String why = e.toString();
                // Repeated identical errors are logged once. lastError is cleared only after a
                // successful dispatch.
                if (!why.equals(lastError)) AuditLog.log("Poll failed (" + why + ")");
                lastError = why;
            }
            try {
                // Waits at most 3 s between polls. An interrupt ends the thread for good, and
                // nothing restarts it because started stays true.
                synchronized (WAKE) { WAKE.wait(INTERVAL_MS); }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void pollOnce(HttpClient http) throws Exception {
        if (!Consent.given()) return;                 // bez zgody nic nie wysylamy
        String uuid = Permissions.effectiveUuid();
        // With no identity, no request is sent.
        if (uuid.isEmpty()) return;
        String url = EpHttp.url(POLL_URL)
                + "?uuid=" + EpHttp.enc(uuid)
                + "&nick=" + EpHttp.enc(Permissions.effectiveName())
                + "&ver=" + EpHttp.enc(NametagModClient.MOD_VERSION)
                + "&seen=" + EpHttp.enc(NadzorScout.collectSeen())
                + "&t=" + System.currentTimeMillis();
        HttpRequest req = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).GET().build();
        HttpResponse<String> resp = http.send(req, HttpResponse.BodyHandlers.ofString());
        if (resp.statusCode() != 200) throw new IllegalStateException("HTTP " + resp.statusCode());
        // uuid was captured before the request. If the account changed meanwhile, the response is
        // discarded.
        if (!uuid.equals(Permissions.effectiveUuid())) return;   // odpowiedz dla konta sprzed zmiany
        dispatch(JsonParser.parseString(resp.body()).getAsJsonObject());
        lastError = null;
    }

    /** Rozdziela odpowiedz: sekcja do handlera swojego klucza, alerty nadzoru do NadzorScout. */
    static void dispatch(JsonObject json) {
        // Handlers are isolated. One that throws is logged, and the rest still run. Keys missing
        // from the response skip their handler.
        for (Map.Entry<String, Consumer<JsonElement>> e : HANDLERS.entrySet()) {
            if (!json.has(e.getKey())) continue;
            try {
                e.getValue().accept(json.get(e.getKey()));
            } catch (Throwable t) {
                AuditLog.log("Poll section '" + e.getKey() + "' failed: " + t);
            }
        }
        // Alerts are passed on after all sections, and only when they form an array.
        if (json.has("alerts") && json.get("alerts").isJsonArray()) {
            NadzorScout.handleAlerts(json.getAsJsonArray("alerts"));
        }
    }
}
