package com.rentelin.ep.modules.customcontent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.Consent;
import com.rentelin.nametagmod.EpHttp;
import com.rentelin.nametagmod.EpPoll;
import com.rentelin.nametagmod.Permissions;

import java.lang.reflect.Type;
import java.net.http.HttpClient;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Synchronizacja tresci (klucz "customcontent"): co ~3 s wysyla na sync.php MOJE re-skiny, custom
 * itemy, obiekty i przebrania (gdy sie zmienily), a z sekcji poll.php bierze tresci innych
 * graczy (SYNCED). Liste obiektow (moje + cudze) przebudowuje dla ObjectRuntime.
 */
public final class CustomContentSync {
    public static final String KEY = "customcontent";
    private static final long INTERVAL_MS = 3000L;
    private static final Gson GSON = new Gson();
    private static final Type RESKINS = new TypeToken<Map<String, ItemReskinState.Reskin>>() {}.getType();
    private static final Type ITEMS = new TypeToken<Map<String, CustomItemState.Def>>() {}.getType();
    private static final Type OBJECTS = new TypeToken<List<ObjectState.Placed>>() {}.getType();
    private static final Type DISGUISES = new TypeToken<Map<String, ContentState>>() {}.getType();

    /** Cudze obiekty z ostatniej sekcji. */
    private static volatile List<ObjectState.Placed> othersObjects = List.of();
    /** Assety cudzych re-skinow, custom itemow i przebran: id -> rodzaj. */
    private static volatile Map<String, String> othersAssets = Map.of();
    /** Ostatnio wyslane tresci; null = wyslij przy nastepnym ticku. */
    private static volatile String lastPushed = null;
    private static volatile String lastError = null;

    private CustomContentSync() {}

    public static void start() {
        Thread t = new Thread(() -> {
            HttpClient http = EpHttp.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
            // Sleep comes first, so the first push happens about 3 s after start. An interrupt
            // ends the thread.
            while (true) {
                try { Thread.sleep(INTERVAL_MS); } catch (InterruptedException e) { return; }
                try {
                    tick(http);
                    lastError = null;
                } catch (Throwable e) {
                    // Ten sam blad nie trafia do dziennika co 3 s.
                    if (!e.toString().equals(lastError)) AuditLog.log("[CustomContent] sync: " + e);
                    // Cleared after each successful tick, so a repeated error is logged again
                    // after one success in between.
                    lastError = e.toString();
                }
            }
        }, "EP-CustomContentSync");
        // Daemon, so this loop never keeps the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /** Za zgoda RODO, przy dzialajacym module i na serwerze spolecznosci; inaczej nic nie wysyla ani nie przyjmuje. */
    private static boolean allowed() {
        return Consent.given() && CustomContentModule.INSTANCE.isEnabled() && CustomContentServerGate.isOnSupportedServer();
    }

    private static void tick(HttpClient http) throws Exception {
        // With the module off, objects are left as they are. Only a failed consent or server check
        // clears them.
        if (!CustomContentModule.INSTANCE.isEnabled()) return;
        // Poza serwerem spolecznosci obiekty (postawione tam) nie sa rysowane.
        if (!allowed()) {
            ObjectRuntime.setObjects(List.of());
            return;
        }
        // Change detection compares the whole serialized text, so any field change triggers a
        // push.
        String body = mine().toString();
        if (!body.equals(lastPushed)) {
            // lastPushed is updated only on HTTP 200, so a failed push is retried on the next
            // tick. reset() nulls it to force a push after joining.
            if (EpPoll.push(http, KEY, AssetSync.ticket(), body, 5) == 200) lastPushed = body;
        }
        // Modele i tekstury cudzych tresci pobieramy tu, poza watkiem renderu, ktory czyta tylko AssetStore.
        othersAssets.forEach((id, kind) -> AssetSync.ensureLocal(id, kind));
        // Own objects come first, followed by other players' objects.
        List<ObjectState.Placed> all = new ArrayList<>(ObjectState.snapshot());
        all.addAll(othersObjects);
        ObjectRuntime.setObjects(all);
    }

    private static JsonObject mine() {
        JsonObject o = new JsonObject();
        o.add("reskins", GSON.toJsonTree(ItemReskinState.snapshotMine()));
        o.add("items", GSON.toJsonTree(CustomItemState.snapshotMine()));
        o.add("objects", GSON.toJsonTree(ObjectState.snapshot()));
        o.add("disguises", GSON.toJsonTree(DisguiseState.snapshotMine()));
        return o;
    }

    /**
     * Sekcja poll.php: {"&lt;uuid&gt;": {"reskins":{..},"items":{..},"objects":[..],"disguises":{..}}}.
     * Wlasny wpis jest pomijany (moje tresci sa w MINE i maja pierwszenstwo); przy tym samym
     * kluczu u kilku graczy wygrywa pozniejszy.
     */
    public static void applyFromPoll(JsonElement section) {
        // Without consent, or on another server, the section is ignored and the previous synced
        // state stays.
        if (!allowed() || section == null || !section.isJsonObject()) return;
        apply(section.getAsJsonObject(), Permissions.effectiveUuid());
    }

    static void apply(JsonObject section, String myUuid) {
        Map<String, ItemReskinState.Reskin> reskins = new HashMap<>();
        Map<String, CustomItemState.Def> items = new HashMap<>();
        List<ObjectState.Placed> objects = new ArrayList<>();
        Map<UUID, ContentState> disguises = new HashMap<>();
        Map<String, String> assets = new HashMap<>();
        for (Map.Entry<String, JsonElement> owner : section.entrySet()) {
            // Own entry is matched case-insensitively. Non-object values are skipped.
            if (owner.getKey().equalsIgnoreCase(myUuid) || !owner.getValue().isJsonObject()) continue;
            JsonObject o = owner.getValue().getAsJsonObject();
            // A missing field yields null and is skipped. For a key shared between owners, the
            // owner later in the section overwrites the earlier one.
            Map<String, ItemReskinState.Reskin> rs = GSON.fromJson(o.get("reskins"), RESKINS);
            if (rs != null) rs.forEach((k, v) -> { if (k != null && v != null) { reskins.put(k, v); asset(assets, v.geoId, v.textureId); } });
            Map<String, CustomItemState.Def> is = GSON.fromJson(o.get("items"), ITEMS);
            if (is != null) is.forEach((k, v) -> { if (k != null && v != null) { items.put(k, v); asset(assets, v.geoId, v.textureId); } });
            List<ObjectState.Placed> os = GSON.fromJson(o.get("objects"), OBJECTS);
            if (os != null) for (ObjectState.Placed p : os) if (p != null) objects.add(p);
            Map<String, ContentState> ds = GSON.fromJson(o.get("disguises"), DISGUISES);
            if (ds != null) ds.forEach((k, v) -> {
                // A disguise key that is not a UUID drops only that entry, not the whole owner.
                try { if (v != null) { disguises.put(UUID.fromString(k), v); asset(assets, v.geoId, v.textureId); } }
                catch (IllegalArgumentException ignored) {}
            });
        }
        // All synced maps are replaced wholesale, so an owner missing from the section loses all
        // of its content.
        ItemReskinState.setSynced(reskins);
        CustomItemState.setSynced(items);
        DisguiseState.setSynced(disguises);
        othersObjects = List.copyOf(objects);
        othersAssets = Map.copyOf(assets);
    }

    private static void asset(Map<String, String> into, String geoId, String texId) {
        // If one id is both the model and the texture, it ends up recorded as TEXTURE because that
        // put comes second.
        if (geoId != null && !geoId.isEmpty()) into.put(geoId, "GEO");
        if (texId != null && !texId.isEmpty()) into.put(texId, "TEXTURE");
    }

    /** Przy wejsciu na serwer i wyjsciu: cudze tresci i cache renderu nalezaly do poprzedniej sesji. */
    public static void reset() {
        othersObjects = List.of();
        othersAssets = Map.of();
        lastPushed = null;
        ItemReskinState.setSynced(null);
        CustomItemState.setSynced(null);
        DisguiseState.setSynced(null);
        ItemRuntime.clear();
        ObjectRuntime.clear();
        ContentRuntime.clear();
    }
}
