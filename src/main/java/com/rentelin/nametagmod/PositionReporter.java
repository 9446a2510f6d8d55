/*
 * Reports the player's position to a backend endpoint from a background loop, roughly every two
 * seconds. Each tick sleeps first, then goes through consent, in-game, supported-server and
 * voice-relay checks before building a GET URL with identity, coordinates, world hash and optional
 * ticket. The response body is discarded and any exception is swallowed, so the next tick simply
 * tries again.
 */
package com.rentelin.nametagmod;

import com.rentelin.ep.modules.voice.VoiceCapture;
import com.rentelin.ep.modules.voice.VoiceModule;
import com.rentelin.ep.modules.voice.VoiceServerGate;
import com.rentelin.ep.modules.voice.VoiceState;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

import net.minecraft.class_310;

/**
 * Co 2 s wysyła pozycję gracza (uuid, nick, x/y/z, wh) do pos.php — tylko na obsługiwanym
 * serwerze i tylko gdy relay głosowy nie jest aktywny albo nie działa.
 */
public final class PositionReporter {

    private static final String POS_URL = "https://backend.example/pos.php";
    private static final long INTERVAL_MS = 2000;

    private PositionReporter() {}

    /** Startuje wątek EP-PosReporter tickujący co 2 s. */
    public static void start() {
        // Each call starts another independent loop thread. Daemon status keeps it from blocking
        // JVM exit.
        Thread t = new Thread(PositionReporter::loop, "EP-PosReporter");
        t.setDaemon(true);
        t.start();
    }

    private static void loop() {
        // One client is reused for every tick. Because send blocks, the real period is the 2 s
        // sleep plus the request time, up to about 5 s more per timeout.
        HttpClient http = EpHttp.newBuilder()
                .connectTimeout(Duration.ofSeconds(5)).build();
        while (true) {
            // Sleeping before the work means the first report comes at least 2 s after start. An
            // interrupt is the only way the loop ends.
            try { Thread.sleep(INTERVAL_MS); } catch (InterruptedException e) { return; }
            try {
                if (!Consent.given()) continue;            // no consent → no position
                class_310 mc = class_310.method_1551();
                if (mc == null || mc.field_1687 == null || mc.field_1724 == null) continue; // not in game
                if (!VoiceServerGate.isOnSupportedServer()) continue;  // nieobsługiwany serwer
                // działający relay głosowy zastępuje beacon
                if (VoiceModule.INSTANCE.isActiveOnServer() && VoiceState.relayHealthy) continue;
                String uuid = Permissions.effectiveUuid();
                String nick = Permissions.effectiveName();
                // effectiveUuid returns an empty string when lookup fails, and such ticks are
                // skipped.
                if (uuid == null || uuid.isEmpty()) continue;
                long wh = VoiceCapture.computeWorldHash(mc);
                // The ticket parameter is appended only when non-empty.
                String ticket = SessionTicket.get();
                String url = EpHttp.url(POS_URL)
                        + "?uuid="  + URLEncoder.encode(uuid, StandardCharsets.UTF_8)
                        + "&nick="  + URLEncoder.encode(nick, StandardCharsets.UTF_8)
                        + "&x="     + fmt(mc.field_1724.method_23317())
                        + "&y="     + fmt(mc.field_1724.method_23318())
                        + "&z="     + fmt(mc.field_1724.method_23321())
                        + "&wh="    + wh
                        + (ticket != null && !ticket.isEmpty()
                            ? "&ticket=" + URLEncoder.encode(ticket, StandardCharsets.UTF_8) : "")
                        // anti-cache
                        + "&t=" + System.currentTimeMillis();
                HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                        .timeout(Duration.ofSeconds(5)).GET().build();
                // The status code is not checked, so a rejected report looks the same as a
                // successful one.
                http.send(req, HttpResponse.BodyHandlers.discarding());
            } catch (Exception ignore) { /* następny tick ponowi */ }
        }
    }

    /**
     * Locale.US fixes the dot separator, so 12.345 becomes "12.3" even where the default locale
     * would give "12,3".
     */
    private static String fmt(double v) {
        return String.format(Locale.US, "%.1f", v);
    }
}
