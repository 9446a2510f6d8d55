package com.rentelin.nametagmod;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Ticket sesji z backendu (ticket.php) za dowodem joinServer ({@link MojangAuth}): potwierdza
 * tozsamosc przy pos.php i voice.php. Bez ticketu backend podaje powod w {@code status}
 * ("reserved", "claimed", "revoked", inny = konto niezweryfikowane).
 */
public final class SessionTicket {
    private static final String TICKET_URL = "https://backend.example/ticket.php";
    private static final long TTL_MS = 10 * 60_000L;
    private static final long RETRY_MS = 60_000L;
    private static final HttpClient HTTP = EpHttp.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    private static volatile String ticket = null;
    private static volatile String status = null;
    /**
     * Starts empty while effectiveUuid is non-empty here, so the first get always fetches.
     */
    private static volatile String forUuid = "";
    private static volatile long fetchedAt = 0L;

    private SessionTicket() {}

    /** Ticket albo null, gdy go nie ma. Odswiezany po wygasnieciu lub zmianie konta; blokuje na HTTP. */
    public static String get() {
        if (!Consent.given()) return null;
        String uuid = Permissions.effectiveUuid();
        if (uuid.isEmpty()) return null;
        // The lock serializes fetches. Concurrent callers wait and then reuse the fresh result.
        synchronized (SessionTicket.class) {
            long age = System.currentTimeMillis() - fetchedAt;
            // With a ticket, refresh after 10 min. Without one, retry at most every 60 s. A failed
            // fetch at t=0 allows the next attempt from t=60000. An account change fetches at
            // once.
            if (!uuid.equals(forUuid) || age >= (ticket != null ? TTL_MS : RETRY_MS)) fetch(uuid);
        }
        // Read outside the lock, so it may already hold the result of a later fetch.
        return ticket;
    }

    /** Powod braku ticketu; null albo pusty = OK. Tylko odczyt (watek renderu). */
    public static String status() {
        return status;
    }

    private static void fetch(String uuid) {
        // Set before the request, so a failed request still counts toward the retry delay.
        forUuid = uuid;
        fetchedAt = System.currentTimeMillis();
        try {
            // May be null. enc then sends an empty serverId.
            String proof = MojangAuth.currentProof();
            String url = EpHttp.url(TICKET_URL)
                    + "?uuid=" + EpHttp.enc(uuid)
                    + "&nick=" + EpHttp.enc(Permissions.effectiveName())
                    + "&serverId=" + EpHttp.enc(proof);
            HttpRequest req = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).GET().build();
            HttpResponse<String> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() != 200) throw new IllegalStateException("HTTP " + resp.statusCode());
            JsonObject json = JsonParser.parseString(resp.body()).getAsJsonObject();
            // A missing, JSON null or empty ticket all mean no ticket.
            String t = json.has("ticket") && !json.get("ticket").isJsonNull() ? json.get("ticket").getAsString() : "";
            ticket = t.isEmpty() ? null : t;
            status = json.has("status") && !json.get("status").isJsonNull() ? json.get("status").getAsString() : null;
            if (ticket == null) AuditLog.log("Session ticket refused: " + status);
        } catch (Exception e) {
            ticket = null;                 // status zostaje: blad sieci to nie powod konta
            AuditLog.log("Session ticket fetch failed: " + e);
        }
    }
}
