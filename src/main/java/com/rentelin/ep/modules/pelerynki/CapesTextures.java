/*
 * Turns a cape texture hash into a registered texture id without blocking the render thread. The
 * first lookup for a hash marks it as requested and queues a download on a single background
 * thread. Until that texture is registered, every lookup returns null. The downloaded PNG is
 * decoded and registered on the client thread via execute, and only then is the id put in the map
 * that lookups read.
 */
package com.rentelin.ep.modules.pelerynki;

import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.EpHttp;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Tekstury peleryn (sha -> id tekstury): pierwsze pytanie zleca pobranie z cape.php, do tego czasu null. */
public final class CapesTextures {
    private static final String CAPE_URL = "https://backend.example/cape.php";
    private static final Map<String, class_2960> LOCS = new ConcurrentHashMap<>();
    /** Zlecone (albo nieudane) pobrania; kazda sha pobierana najwyzej raz. */
    private static final Set<String> REQUESTED = ConcurrentHashMap.newKeySet();
    /**
     * With one worker thread, downloads run one after another in the order they were requested.
     */
    private static final ExecutorService EXEC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EP-CapeTextures");
        t.setDaemon(true);
        return t;
    });

    private CapesTextures() {}

    /** Nie blokuje (wolane przy renderze kazdego gracza). */
    public static class_2960 locFor(String sha) {
        if (sha == null) return null;
        class_2960 loc = LOCS.get(sha);
        // REQUESTED.add returns true only for the first caller, so render calls for the same hash
        // queue a single download. A hash whose download failed stays in the set and is never
        // tried again.
        if (loc == null && REQUESTED.add(sha)) EXEC.execute(() -> download(sha));
        return loc;
    }

    private static void download(String sha) {
        try {
            HttpClient http = EpHttp.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
            HttpRequest req = HttpRequest.newBuilder(URI.create(EpHttp.url(CAPE_URL) + "?sha="
                    + URLEncoder.encode(sha, StandardCharsets.UTF_8))).timeout(Duration.ofSeconds(20)).GET().build();
            HttpResponse<byte[]> resp = http.send(req, HttpResponse.BodyHandlers.ofByteArray());
            if (resp.statusCode() != 200) {
                AuditLog.log("[Pelerynki] tekstura " + sha + ": HTTP " + resp.statusCode());
                return;
            }
            byte[] png = resp.body();
            class_310 mc = class_310.method_1551();
            // Decoding and registration run through mc.execute on the client thread. LOCS is
            // filled last, so a lookup never returns an id before its texture is registered.
            mc.execute(() -> {
                try {
                    class_1011 img = class_1011.method_4309(new ByteArrayInputStream(png));
                    // The id path is built from the hash, so catalog entries that share a sha
                    // share one registered texture.
                    class_2960 loc = class_2960.method_60655("extremeplus", "capes/" + sha);
                    mc.method_1531().method_4616(loc, new class_1043(() -> "extremeplus/capes/" + sha, img));
                    LOCS.put(sha, loc);
                } catch (Throwable t) {
                    // A PNG that fails to decode or register is only logged. Its hash stays in
                    // REQUESTED and never reaches LOCS, so that cape keeps getting null.
                    AuditLog.log("[Pelerynki] tekstura " + sha + ": " + t);
                }
            });
        } catch (Exception e) {
            AuditLog.log("[Pelerynki] tekstura " + sha + ": " + e);
        }
    }
}
