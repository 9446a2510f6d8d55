package com.rentelin.ep.modules.tv;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.Consent;
import com.rentelin.nametagmod.EpHttp;
import com.rentelin.nametagmod.EpPoll;
import com.rentelin.nametagmod.Permissions;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Synchronizacja telewizorow (klucz "tv"): moje TV ida na sync.php po kazdej zmianie, a sekcja poll.php
 * ({"&lt;uuid&gt;": {"tvs":[..]}}) wypelnia {@link TvRuntime} cudzymi. Wlasny wpis z backendu wraca raz,
 * przy pierwszym pollingu, na moja liste.
 */
public final class TvSync {
    public static final String KEY = "tv";
    private static final long INTERVAL_MS = 3000;
    private static final Gson GSON = new Gson();
    private static final Object WAKE = new Object();
    private static volatile boolean started = false;
    private static volatile boolean adopted = false;
    /** Ostatnio wyslana lista; pusta na starcie, wiec wysylamy dopiero po zmianie. */
    private static volatile String lastSent = "{\"tvs\":[]}";

    private TvSync() {}

    public static void applyFromPoll(JsonElement section) {
        if (!TvModule.INSTANCE.isEnabled() || section == null || !section.isJsonObject()) { TvRuntime.clear(); return; }
        String me = Permissions.effectiveUuid();
        List<TvRuntime.Rendered> others = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : section.getAsJsonObject().entrySet()) {
            try {
                JsonElement tvs = e.getValue().getAsJsonObject().get("tvs");
                if (e.getKey().equalsIgnoreCase(me)) {
                    if (!adopted) TvState.adopt(Arrays.asList(GSON.fromJson(tvs, TvState.Tv[].class)));
                    continue;
                }
                for (TvRuntime.Rendered r : GSON.fromJson(tvs, TvRuntime.Rendered[].class)) if (r != null) others.add(r);
            } catch (RuntimeException ignored) {
                // zly wpis pomijamy, reszta sekcji zostaje
            }
        }
        adopted = true;
        TvRuntime.setRemote(others);
    }

    /** Startuje watek EP-TvSync (raz): wysyla moje TV, gdy sie zmienily (co 3 s albo od razu po poke). */
    public static synchronized void start() {
        if (started) return;
        started = true;
        Thread t = new Thread(TvSync::loop, "EP-TvSync");
        t.setDaemon(true);
        t.start();
    }

    /** Wyslij zmiane teraz zamiast czekac na nastepny cykl. */
    public static void poke() {
        synchronized (WAKE) { WAKE.notifyAll(); }
    }

    /** Zmiana serwera: cudze TV i ukrycia nalezaly do poprzedniej sesji. */
    public static void reset() {
        TvRuntime.clear();
        TvState.clearSuppressed();
    }

    private static void loop() {
        HttpClient http = EpHttp.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        while (true) {
            try {
                String body = TvState.toJson();
                if (!body.equals(lastSent) && Consent.given() && TvModule.INSTANCE.isEnabled()) push(http, body);
            } catch (Exception e) {
                AuditLog.log("[TV] sync: " + e);
            }
            try {
                synchronized (WAKE) { WAKE.wait(INTERVAL_MS); }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void push(HttpClient http, String body) throws Exception {
        int code = EpPoll.push(http, KEY, "", body, 10);
        if (code != 200) throw new IllegalStateException("HTTP " + code);
        lastSent = body;
        EpPoll.pollNow();
    }
}
