/*
 * Resolves skins for players who are not loaded in the world, by nick. getOrRequest checks an
 * in-memory cache and, the first time it sees a lowercased nick, starts a daemon thread that runs
 * fetch. fetch asks the profile endpoint for the UUID and an optional skin URL, records the UUID
 * at once, then downloads the PNG and builds the skin value. It hands texture registration to the
 * game's executor, which only then publishes the skin into SKINS. REQUESTED limits each nick to
 * one attempt, so a failed or skinless lookup is not retried and keeps returning null. The fetch
 * thread, the game thread and callers all touch the maps, which is why they are concurrent.
 */
package dev.syriria;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8685;

/**
 * Skorki graczy offline (z innego sektora), wyszukiwane po nicku: serwis profili
 * podaje UUID i adres skorki, skorka jest pobierana i rejestrowana jako tekstura.
 * Jedno zapytanie na nick, w watku w tle; wynik (takze brak) zostaje w pamieci.
 */
public final class OfflineSkinLoader {
    private static final String PROFILE_URL = "https://backend.example/profile.php";

    /**
     * Finished skins keyed by lowercased nick; written only from the game-thread task in fetch,
     * read by any caller.
     */
    private static final Map<String, class_8685> SKINS = new ConcurrentHashMap<>();
    /**
     * Filled as soon as a profile parses, even when the profile has no skin or the later download
     * fails.
     */
    private static final Map<String, UUID> UUIDS = new ConcurrentHashMap<>();
    /**
     * Lowercased nicks already handed to a fetch thread; nothing removes entries, so "Bob" and
     * "BOB" share one attempt for the life of the process.
     */
    private static final Set<String> REQUESTED = ConcurrentHashMap.newKeySet();
    /**
     * Built lazily by client() under the class lock and shared by every fetch thread.
     */
    private static HttpClient http;

    private OfflineSkinLoader() {}

    /** Skorka z pamieci podrecznej albo null; pierwsze wywolanie dla nicku zaczyna pobieranie. */
    public static class_8685 getOrRequest(String nick) {
        if (nick == null || nick.isEmpty()) return null;
        // Locale.ROOT keeps the key independent of the default locale, so mixed-case spellings
        // land on the same cache entry.
        String key = nick.toLowerCase(Locale.ROOT);
        class_8685 skin = SKINS.get(key);
        // A cached skin is returned at once. Otherwise REQUESTED.add is the atomic gate: it is
        // false for a nick already in flight or already tried, and the still-null cache value
        // comes back without a second thread. Only the caller that wins the add goes on to start a
        // thread.
        if (skin != null || !REQUESTED.add(key)) return skin;
        Thread t = new Thread(() -> fetch(key, nick), "EP-OfflineSkin");
        // A daemon thread, so a pending HTTP call does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
        return null;
    }

    /** UUID nicku, jesli znany; inaczej null. */
    public static UUID getUuid(String nick) {
        // Only reads; it never starts a lookup, so it stays null until a fetch begun by
        // getOrRequest has parsed the profile.
        return nick == null ? null : UUIDS.get(nick.toLowerCase(Locale.ROOT));
    }

    /** profile.php?name= -> {id, name, skin?, slim?}; 404 gdy nick nieznany. */
    private static void fetch(String key, String nick) {
        try {
            // The nick is sent with its original casing and UTF-8 URL-encoded, while the cache key
            // stays lowercased.
            String url = EpHttp.url(PROFILE_URL) + "?name=" + URLEncoder.encode(nick, StandardCharsets.UTF_8);
            HttpResponse<String> prof = client().send(request(url), HttpResponse.BodyHandlers.ofString());
            // Any non-200 status, including the 404 for an unknown nick, ends the attempt with
            // nothing cached.
            if (prof.statusCode() != 200) {
                AuditLog.log("OfflineSkin: brak profilu " + nick + " (HTTP " + prof.statusCode() + ")");
                return;
            }
            JsonObject o = JsonParser.parseString(prof.body()).getAsJsonObject();
            // A missing or malformed id throws here and lands in the catch, which logs only the
            // exception type.
            UUID uuid = UUID.fromString(o.get("id").getAsString());
            UUIDS.put(key, uuid);
            // A profile without a skin still keeps its UUID but leaves SKINS empty, so
            // getOrRequest keeps returning null for this nick.
            if (!o.has("skin")) return;

            String skinUrl = o.get("skin").getAsString();
            HttpResponse<byte[]> png = client().send(request(skinUrl), HttpResponse.BodyHandlers.ofByteArray());
            if (png.statusCode() != 200) return;
            class_1011 img = class_1011.method_4309(new ByteArrayInputStream(png.body()));
            // The texture id comes from the UUID, not the nick.
            class_2960 loc = class_2960.method_60655("extremeplus", "skins/offline/" + uuid);
            // slim is true only when the field is present and true; it selects the first model
            // constant, otherwise the second.
            boolean slim = o.has("slim") && o.get("slim").getAsBoolean();
            class_8685 skin = new class_8685(loc, skinUrl, null, null,
                    slim ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123, false);
            // Tekstury rejestruje watek gry; skorka trafia do pamieci dopiero po rejestracji.
            class_310 mc = class_310.method_1551();
            mc.execute(() -> {
                mc.method_1531().method_4616(loc, new class_1043(() -> "extremeplus/skins/offline/" + key, img));
                SKINS.put(key, skin);
            });
        } catch (Exception e) {
            // Network errors, timeouts, bad JSON and undecodable images all end here; REQUESTED
            // still holds the key, so the nick is not tried again.
            AuditLog.log("OfflineSkin: " + nick + " -> " + e.getClass().getSimpleName());
        }
    }

    private static HttpRequest request(String url) {
        // Every request has a 10-second overall timeout, on top of the client's 10-second connect
        // timeout.
        return HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10)).GET().build();
    }

    /**
     * synchronized so that concurrent fetch threads create at most one client; redirects are
     * followed for both the profile and the skin URL.
     */
    private static synchronized HttpClient client() {
        if (http == null) {
            http = EpHttp.newBuilder().connectTimeout(Duration.ofSeconds(10))
                    .followRedirects(HttpClient.Redirect.NORMAL).build();
        }
        return http;
    }
}
