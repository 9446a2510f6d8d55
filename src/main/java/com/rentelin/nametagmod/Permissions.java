package com.rentelin.nametagmod;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Pobiera z {@code perms.php} zakres nicków i role (mod/admin/streamer/nadzór):
 *  - {@link #modAllowed()} / {@link #adminAllowed()} → tylko przy {@code state==ACTIVE} i danej roli,
 *  - {@link #cap(int)} → ogranicznik zasięgu do maxRange,
 *  - {@code state} → bez aktywnego stanu wszystko zamknięte.
 */
public final class Permissions {

    private Permissions() {}

    private static final String PERMS_URL = "https://backend.example/perms.php";
    // Wersja moda wysyłana w zapytaniu
    private static final String MOD_VERSION = FabricLoader.getInstance()
            .getModContainer("nametagmod")
            .map(c -> c.getMetadata().getVersion().getFriendlyString())
            .orElse("?");

    // Sygnatura ostatnio zalogowanych uprawnień — log tylko przy zmianie.
    private static volatile String lastPermsSig = null;

    public enum State { LOADING, ACTIVE, NO_ACCESS }

    public static volatile State state = State.LOADING;
    public static volatile int maxRange = 0;
    /** listed=false → nicki widoczne tylko w strefie spawnu. */
    public static volatile boolean listed = false;
    /** Rola mod — także dla admina. */
    public static volatile boolean mod = false;
    /** Rola admin. */
    public static volatile boolean admin = false;
    /** Rola streamer — bez roli mod/admin nicki ukryte podczas raidu. */
    public static volatile boolean streamer = false;
    /** Nadzór włączony; przejście off→on po pierwszym odczycie rozłącza z serwerem. */
    public static volatile boolean nadzor = false;
    /** Kto włączył nadzór (w komunikacie rozłączenia). Pusta = brak. */
    public static volatile String nadzorBy = "";
    /** Koniec nadzoru z perms.php (0 gdy brak). */
    public static volatile long nadzorUntil = 0L;
    // Rozłączenie tylko przy przejściu off→on, nie przy pierwszym odczycie.
    private static volatile boolean nadzorInitialized = false;
    public static volatile boolean modDotAll = false;
    /** Nick użyty przy ostatnim pobraniu uprawnień. */
    public static volatile String playerName = "";

    public static boolean isActive() { return state == State.ACTIVE; }

    public static boolean modAllowed()  { return isActive() && mod; }
    public static boolean adminAllowed() { return isActive() && admin; }

    /** Strefa spawnu: w prostokącie nicki widoczne do spawnRange, niezależnie od listed. */
    public static volatile boolean spawnVision = false;
    public static volatile double spawnMinX = -80, spawnMaxX = 80, spawnMinZ = -80, spawnMaxZ = 80;
    public static volatile int spawnRange = 5;

    /** Efekty z perms.php (szarosc, notxt). */
    public static volatile EffectAnchor szarosc = EffectAnchor.NONE;
    public static volatile EffectAnchor notxt = EffectAnchor.NONE;

    /** Bezpieczny zakres do faktycznego użytku: żądanie obcięte do maxRange (0 gdy nieaktywne). */
    public static int cap(int requested) {
        // Inactive state always yields 0. Otherwise the request is clamped to 0..maxRange, e.g.
        // maxRange 64 turns 100 into 64 and -3 into 0.
        if (!isActive()) return 0;
        return Math.max(0, Math.min(requested, maxRange));
    }

    /**
     * Czy pokazać nick gracza na danej pozycji przy danym kwadracie dystansu.
     */
    public static boolean nickVisible(double targetX, double targetZ, double sqDistance) {
        // Bounds are inclusive and distances are compared squared, so spawnRange 5 allows
        // sqDistance up to 25.
        boolean inSpawn = spawnVision
                && targetX >= spawnMinX && targetX <= spawnMaxX
                && targetZ >= spawnMinZ && targetZ <= spawnMaxZ
                && sqDistance <= (double) spawnRange * spawnRange;
        // Unlisted players never reach the range, raid or streamer checks.
        if (!listed) return inSpawn;            // poza listą: tylko strefa spawnu
        if (inSpawn) return true;
        // streamer bez roli mod/admin: brak nicków podczas raidu
        if (streamer && !mod && !admin && SubServer.isRaid()) return false;
        if (!Streamer.nicksAllowed()) return false;
        // ModConfig.range goes through cap, so an inactive state hides every nick outside the
        // spawn zone.
        int r = cap(ModConfig.range);
        return sqDistance <= (double) r * r;
    }

    /** Pobiera uprawnienia w tle. */
    public static void fetchAsync() {
        // Daemon thread, so a pending request does not keep the JVM alive on exit.
        Thread t = new Thread(() -> fetch(true), "ANC-Permissions");
        t.setDaemon(true);
        t.start();
    }

    public static void startPeriodicRefresh() {}

    /** Stosuje sekcję perms z odpowiedzi pollingu; błąd nie zmienia bieżącego stanu. */
    public static void applyFromPoll(JsonElement section) {
        try {
            if (!Consent.given()) return;            // bez zgody nic nie robi
            // A missing or non-object section leaves every field as it was.
            if (section == null || !section.isJsonObject()) return;  // brak sekcji perms → zostaje stan
            JsonObject json = section.getAsJsonObject();
            if (json.has("error")) {                 // błąd serwera → keep, nie fail()
                AuditLog.log("Permissions (poll) skipped (server: "
                        + json.get("error").getAsString() + ") - kept current state");
                return;
            }
            // Must run before applyJson, which reads playerName for its log signature.
            playerName = effectiveName();            // skrót poll nie przechodzi przez fetch() — synch nicka tu
            applyJson(json);
        } catch (Exception e) {
            AuditLog.log("Permissions (poll) skipped (" + e + ") - kept current state");
        }
    }

    /** Stosuje sekcję broadcast z odpowiedzi pollingu. */
    public static void applyBroadcastFromPoll(JsonElement section) {
        try {
            if (!Consent.given()) return;
            if (section == null || !section.isJsonObject()) return;
            applyBroadcast(section.getAsJsonObject());
        } catch (Exception ignored) {}
    }

    /**
     * fetchAsync passes true, so any failure there drops the mod to NO_ACCESS.
     */
    private static void fetch(boolean downgradeOnFail) {
        if (!Consent.given()) return;
        String name = effectiveName();
        String uuid = effectiveUuid();
        playerName = name;
        try {
            String url = EpHttp.url(PERMS_URL)
                    + "?uuid="  + URLEncoder.encode(uuid, StandardCharsets.UTF_8)
                    + "&nick="  + URLEncoder.encode(name, StandardCharsets.UTF_8)
                    + "&ver="   + URLEncoder.encode(MOD_VERSION, StandardCharsets.UTF_8)
                    + "&t=" + System.currentTimeMillis();

            HttpClient client = EpHttp.newBuilder()
                    .connectTimeout(Duration.ofSeconds(10))
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();

            HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(10))
                    .GET().build();

            HttpResponse<String> resp = client.send(req, HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() != 200) {
                failOrKeep(downgradeOnFail, "HTTP " + resp.statusCode());
                return;
            }
            // A body that is not a JSON object throws here and ends in failOrKeep through the
            // catch.
            JsonObject json = JsonParser.parseString(resp.body()).getAsJsonObject();
            if (json.has("error")) {
                failOrKeep(downgradeOnFail, "server: " + json.get("error").getAsString());
                return;
            }

            applyJson(json);
            // odpowiedź bez broadcastu też kończy pierwszą synchronizację
            if (json.has("broadcast") && json.get("broadcast").isJsonObject())
                applyBroadcast(json.getAsJsonObject("broadcast"));
            else broadcastInitialized = true;
        } catch (Exception e) {
            failOrKeep(downgradeOnFail, e.toString());
        }
    }

    /** Zakres/flagi z udanej odpowiedzi perms.php (fetch + skrót poll). */
    private static void applyJson(JsonObject json) {
        // Callers must set playerName first. Both fetch and applyFromPoll do.
        String name = playerName;                 // efektywny nick (jak w fetch)
        int max = json.has("maxRange") ? json.get("maxRange").getAsInt() : 0;
        boolean isListed = json.has("listed") && json.get("listed").getAsBoolean();
        boolean isAdmin = json.has("admin") && json.get("admin").getAsBoolean();
        // By precedence this is (has && mod) || isAdmin, so admin always implies mod.
        boolean isMod = json.has("mod") && json.get("mod").getAsBoolean() || isAdmin;
        boolean isStreamer = json.has("streamer") && json.get("streamer").getAsBoolean();
        boolean isNadzor = json.has("nadzor") && json.get("nadzor").getAsBoolean();
        // An explicit JSON null is treated the same as a missing key.
        String nBy = (json.has("nadzorBy") && !json.get("nadzorBy").isJsonNull()) ? json.get("nadzorBy").getAsString() : "";
        long nUntil = (json.has("nadzorUntil") && !json.get("nadzorUntil").isJsonNull()) ? json.get("nadzorUntil").getAsLong() : 0L;
        boolean isModDotAll = json.has("modDotAll") && json.get("modDotAll").getAsBoolean();
        boolean isSpawnVision = json.has("spawnVision") && json.get("spawnVision").getAsBoolean();
        // Strefa spawnu z granic albo z promienia wokół środka; min/max normalizowane niżej.
        double sMinX, sMaxX, sMinZ, sMaxZ;
        if (json.has("spawnMinX") && json.has("spawnMaxX") && json.has("spawnMinZ") && json.has("spawnMaxZ")) {
            sMinX = json.get("spawnMinX").getAsDouble();
            sMaxX = json.get("spawnMaxX").getAsDouble();
            sMinZ = json.get("spawnMinZ").getAsDouble();
            sMaxZ = json.get("spawnMaxZ").getAsDouble();
        } else {
            // kwadrat o promieniu wokół środka
            int rad = json.has("spawnRadius") ? json.get("spawnRadius").getAsInt() : 80;
            // Defaults give the square -80..80 on both axes, matching the field initialisers.
            double cx = json.has("spawnX") ? json.get("spawnX").getAsDouble() : 0, cz = json.has("spawnZ") ? json.get("spawnZ").getAsDouble() : 0;
            sMinX = cx - rad; sMaxX = cx + rad; sMinZ = cz - rad; sMaxZ = cz + rad;
        }
        int sRange = json.has("spawnRange") ? json.get("spawnRange").getAsInt() : 5;

        // Read before nadzor is overwritten. The off→on check below needs the old value.
        boolean wasNadzor = nadzor;
        // Range is held within 0..256, e.g. 300 becomes 256 and -4 becomes 0.
        maxRange = clamp(max);
        listed = isListed;
        mod = isMod;
        admin = isAdmin;
        streamer = isStreamer;
        nadzor = isNadzor;
        nadzorBy = nBy;
        nadzorUntil = nUntil;
        modDotAll = isModDotAll;
        spawnVision = isSpawnVision;
        // Reversed bounds are swapped, e.g. minX 50 and maxX -10 become -10..50.
        spawnMinX = Math.min(sMinX, sMaxX); spawnMaxX = Math.max(sMinX, sMaxX);
        spawnMinZ = Math.min(sMinZ, sMaxZ); spawnMaxZ = Math.max(sMinZ, sMaxZ);
        // A zero or negative spawnRange falls back to 5.
        spawnRange = sRange > 0 ? sRange : 5;
        szarosc = parseEffect(json, "szarosc");
        notxt = parseEffect(json, "notxt");
        // ACTIVE is written only after all the permission fields above.
        state = State.ACTIVE;
        // Rozłącz tylko przy przejściu off→on po pierwszym odczycie, gdy gracz jest w świecie.
        if (nadzorInitialized && !wasNadzor && isNadzor && class_310.method_1551().field_1687 != null)
            kickForNadzor(nBy);
        // After the first successful read, a nadzor that was already on at start never
        // disconnects. Only a later off→on does.
        nadzorInitialized = true;
        // Zasięg spadł/zmienił się na serwerze → przytnij zapisaną wartość do nowego maksimum
        if (ModConfig.range > maxRange) ModConfig.range = maxRange;
        if (ModConfig.defaultRange > maxRange) ModConfig.defaultRange = maxRange;
        // Log tylko przy ZMIANIE: sygnatura (gracz+zasięg+listed+role).
        String sig = name + "|" + maxRange + "|" + isListed + "|" + isMod + "|" + isAdmin + "|" + isStreamer;
        if (!sig.equals(lastPermsSig)) {
            lastPermsSig = sig;
            AuditLog.log("Permissions for " + name + ": maxRange=" + maxRange
                    + (isListed ? " (listed)" : " (unlisted/default)")
                    + (isMod ? " [MOD/EAP]" : "")
                    + (isAdmin ? " [ADMIN/DEV]" : ""));
        }
    }

    /** Rozłącza z serwerem z komunikatem o nadzorze (na wątku klienta). */
    private static void kickForNadzor(String by) {
        // An empty or null author is replaced by a generic word in the message.
        String who = (by == null || by.isEmpty()) ? "administrację" : by;
        class_2561 reason = class_2561.method_43470(
                "Nadzór został włączony przez " + who + ".\n\n"
              + "Od teraz Twoja aktywność na serwerze jest monitorowana.\n"
              + "Połącz się ponownie, aby kontynuować grę.")
            .method_27692(class_124.field_1068);
        class_310 mc = class_310.method_1551();
        // applyJson runs on a background thread, so the disconnect is handed to the client thread
        // through execute.
        mc.execute(() -> {
            try {
                if (mc.field_1724 != null && mc.field_1724.field_3944 != null)
                    mc.field_1724.field_3944.method_48296().method_10747(reason);
            } catch (Throwable ignored) {}
        });
        // This is logged even when no connection existed to close.
        AuditLog.log("Nadzor enabled by " + who + " - disconnecting from server");
    }

    /** Broadcast serwerowy: id rośnie; pierwszy odczyt tylko synchronizuje
     *  (nie pokazuje zaległych), kolejne pokazują nowe wpisy. */
    private static volatile int lastBroadcastId = 0;
    private static volatile boolean broadcastInitialized = false;

    private static void applyBroadcast(JsonObject bc) {
        int bid = bc.has("id") ? bc.get("id").getAsInt() : 0;
        // The first call only records the id without delivering. Later ids must be strictly
        // greater, e.g. first 7 is stored, 8 is shown, a repeated 8 or a lower id is ignored.
        if (broadcastInitialized && bid > lastBroadcastId) {
            String btxt = bc.has("text") && !bc.get("text").isJsonNull() ? bc.get("text").getAsString() : "";
            String bmode = bc.has("mode") && !bc.get("mode").isJsonNull() ? bc.get("mode").getAsString() : "chat";
            Broadcast.deliver(btxt, bmode);
        }
        // lastBroadcastId never decreases.
        if (bid > lastBroadcastId) lastBroadcastId = bid;
        broadcastInitialized = true;
    }

    private static void failOrKeep(boolean downgrade, String why) {
        if (downgrade) fail(why);
        else AuditLog.log("Permissions refresh skipped (" + why + ") - kept current state");
    }

    /**
     * Only state, range and roles are reset. listed, nadzor, spawn bounds and effects keep their
     * last values.
     */
    private static void fail(String why) {
        state = State.NO_ACCESS;
        maxRange = 0;
        mod = false;
        admin = false;
        streamer = false;
        modDotAll = false;
        spawnVision = false;
        AuditLog.log("Permissions fetch FAILED (" + why + ") - mod inactive");
    }

    private static int clamp(int v) {
        if (v < 0) return 0;
        return Math.min(v, 256);
    }

    /** Efekt z json.{key}; brak/inny typ → NONE. */
    private static EffectAnchor parseEffect(JsonObject json, String key) {
        if (json == null || !json.has(key) || !json.get(key).isJsonObject()) return EffectAnchor.NONE;
        JsonObject e = json.getAsJsonObject(key);
        // Missing keys default to start and target 100, with duration and elapsed 0.
        int start = e.has("start") ? e.get("start").getAsInt() : 100;
        int target = e.has("target") ? e.get("target").getAsInt() : 100;
        long dur = e.has("dur") ? e.get("dur").getAsLong() : 0L;
        long elapsed = e.has("elapsed") ? e.get("elapsed").getAsLong() : 0L;
        return new EffectAnchor(start, target, dur, elapsed, System.currentTimeMillis());
    }

    /** Nick gracza z GameProfile (gdy w grze) lub z sesji użytkownika. */
    public static String effectiveName() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                String n = mc.field_1724.method_7334().getName();
                if (n != null && !n.isEmpty()) return n;
            }
            // Falls back to the session name when no player exists or the profile name is empty.
            // Any exception yields "unknown".
            return mc.method_1548().method_1676();
        } catch (Exception e) {
            return "unknown";
        }
    }

    /** UUID gracza: GameProfile w grze lub UUID sesji użytkownika. */
    public static String effectiveUuid() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                UUID gid = mc.field_1724.method_7334().getId();
                if (gid != null) return gid.toString();
            }
            UUID id = mc.method_1548().method_44717();
            // An empty string means no UUID is known. PositionReporter skips reporting then.
            return id != null ? id.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }
}
