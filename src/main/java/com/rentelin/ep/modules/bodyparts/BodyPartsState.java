package com.rentelin.ep.modules.bodyparts;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rentelin.nametagmod.Permissions;

import net.minecraft.class_310;

/**
 * Wlasna (edytowalna) tabela ciec: kto komu co odcial; wysylana przez BodyPartsSync. Reset admina idzie do wszystkich:
 * sekcja z poll niesie liste resetow, a kazda gra usuwa ze swojej tabeli cele cudzych, ktorych jeszcze nie uwzglednila.
 */
public final class BodyPartsState {
    private BodyPartsState() {}

    /** Cel w tabeli: nick ofiary oraz jej odciete bity i czesci (trzymane, lezace, przeszczepy). */
    private static final class Target {
        final String nick;
        final BodyPartsRuntime.Active active = new BodyPartsRuntime.Active();
        Target(String nick) { this.nick = nick; }
    }

    /**
     * Insertion order keeps toJson output stable, so an unchanged table serializes to the same
     * string and is not sent again.
     */
    private static final Map<UUID, Target> TABLE = new LinkedHashMap<>();
    /** Ile resetow z poll tabela juz uwzglednia (wysylane jako "seen"); -1 do pierwszego pollingu. */
    private static int seen = -1;
    /** Ostatnia sekcja z poll: cele wszystkich graczy. */
    private static JsonObject shared = new JsonObject();

    /** Wyczysc tabele; zwraca liczbe celow. */
    public static synchronized int clear() {
        // Clears only this table, without queuing a reset for others; the next push sends the
        // empty table.
        int n = TABLE.size();
        TABLE.clear();
        return n;
    }

    /** Reset u wszystkich: moja tabela i czesci z EQ, reszte usuwa backend; liczba celow (moich i innych). */
    public static synchronized int resetAll() {
        return reset("*").size();
    }

    /** Usun cel po nicku (bez wielkosci liter) u wszystkich i jego czesci z mojego EQ; false gdy nikt go nie cial. */
    public static synchronized boolean removeByNick(String nick) {
        return !reset(nick).isEmpty();
    }

    /**
     * UUIDs from this table and from the shared section go into one set, so a target present in
     * both is counted once.
     */
    private static Set<String> reset(String nick) {
        Set<String> out = new HashSet<>();
        for (Map.Entry<UUID, Target> e : TABLE.entrySet()) if (named(nick, e.getValue().nick)) out.add(e.getKey().toString());
        for (Map.Entry<String, JsonElement> e : shared.entrySet())
            if (e.getValue().isJsonObject() && named(nick, e.getValue().getAsJsonObject().has("nick")
                    ? e.getValue().getAsJsonObject().get("nick").getAsString() : "")) out.add(e.getKey());
        remove(nick);
        BodyPartsSync.reset(nick);
        return out;
    }

    private static boolean named(String reset, String nick) {
        // "*" matches everyone; otherwise the nick is compared ignoring case.
        return reset.equals("*") || reset.equalsIgnoreCase(nick);
    }

    /** Usun cele resetu (nick albo "*") z tabeli, a ich czesci z mojego EQ. */
    private static void remove(String nick) {
        Iterator<Map.Entry<UUID, Target>> it = TABLE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Target> e = it.next();
            if (!named(nick, e.getValue().nick)) continue;
            it.remove();
            for (BodyPartsRuntime.Item i : e.getValue().active.items)
                if (i.source == null) BodyPartItems.removePart(e.getKey(), i.part);
        }
    }

    /**
     * Sekcja z poll: cele wszystkich graczy od razu, a w watku klienta (zmieniaja EQ) cudze resety ("resets": [{"by","reset"}]
     * po kolei), ktorych tabela jeszcze nie uwzglednia; moje juz uwzglednila. Pierwszy polling je tylko liczy.
     */
    static synchronized void fromPoll(JsonElement section) {
        // shared is replaced at once; resets are applied later on the client thread because remove
        // changes the inventory.
        JsonObject s = shared = section != null && section.isJsonObject() ? section.getAsJsonObject() : new JsonObject();
        class_310.method_1551().execute(() -> resets(s.has("resets") ? s.getAsJsonArray("resets") : new JsonArray()));
    }

    private static synchronized void resets(JsonArray resets) {
        // On the first poll seen is -1, so the loop is skipped and existing resets are only
        // counted. After that, only entries from index seen onward are applied.
        for (int i = seen; seen >= 0 && i < resets.size(); i++) {
            JsonObject r = resets.get(i).getAsJsonObject();
            // This client's own resets were already applied locally by reset, so they are skipped
            // here.
            if (!r.get("by").getAsString().equals(Permissions.effectiveUuid())) remove(r.get("reset").getAsString());
        }
        seen = resets.size();
    }

    /** Czy byl juz polling (do tego czasu tabela nie jest wysylana). */
    static synchronized boolean polled() {
        return seen >= 0;
    }

    /** Odcieta czesc ofiary trafia do reki holdera. */
    static synchronized void cut(UUID victim, String nick, int bit, UUID holder) {
        // The nick from the first cut is kept; later cuts do not update it.
        Target t = TABLE.computeIfAbsent(victim, k -> new Target(nick));
        t.active.cutMask |= bit;
        BodyPartsRuntime.Item i = new BodyPartsRuntime.Item();
        i.part = bit;
        i.holder = holder;
        t.active.items.add(i);
    }

    /** Czesc dawcy (juz nie trzymana) zostaje przeszczepiona celowi. */
    static synchronized void transplant(UUID donor, int bit, UUID target, String nick) {
        Target d = TABLE.get(donor);
        // The donor's cut item is removed but its cutMask is left, so the donor still shows the
        // part as missing.
        if (d != null) d.active.items.removeIf(i -> i.part == bit && i.source == null);
        BodyPartsRuntime.Item i = new BodyPartsRuntime.Item();
        i.part = bit;
        i.source = donor;
        // The recipient gets an item whose source is the donor; its cutMask is not changed.
        TABLE.computeIfAbsent(target, k -> new Target(nick)).active.items.add(i);
    }

    /** Czesc "uuid:bit" trzymana przez holdera odklada sie w (x, y, z); false gdy jej nie ma. */
    static synchronized boolean drop(String tag, UUID holder, double x, double y, double z) {
        for (Map.Entry<UUID, Target> e : TABLE.entrySet())
            for (BodyPartsRuntime.Item i : e.getValue().active.items)
                if (i.source == null && holder.equals(i.holder) && tag.equals(e.getKey() + ":" + i.part)) {
                    i.holder = null;
                    i.x = x; i.y = y; i.z = z;
                    return true;
                }
        return false;
    }

    /** Tagi "uuid:bit" czesci trzymanych przez holdera. */
    static synchronized Set<String> heldBy(UUID holder) {
        Set<String> out = new HashSet<>();
        for (Map.Entry<UUID, Target> e : TABLE.entrySet())
            for (BodyPartsRuntime.Item i : e.getValue().active.items)
                if (i.source == null && holder.equals(i.holder)) out.add(e.getKey() + ":" + i.part);
        return out;
    }

    /** Maska odcietych (wlacznie z przeszczepionymi) wg mojej tabeli. */
    static synchronized int maskOf(UUID id) {
        Target t = TABLE.get(id);
        return t == null ? 0 : t.active.cutMask;
    }

    /** Maska przeszczepow wg mojej tabeli. */
    static synchronized int transplantsOf(UUID id) {
        Target t = TABLE.get(id);
        int m = 0;
        if (t != null) for (BodyPartsRuntime.Item i : t.active.items) if (i.source != null) m |= i.part;
        return m;
    }

    /** Tabela w formacie wysylki: {"uuid":{"nick":..,"cut":[nazwy],"items":[{part,holder,source,x,y,z}]},"seen":n}. */
    static synchronized JsonObject toJson() {
        JsonObject out = new JsonObject();
        out.addProperty("seen", seen);
        for (Map.Entry<UUID, Target> e : TABLE.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("nick", e.getValue().nick);
            JsonArray cut = new JsonArray();
            // Only bits reached by doubling from LEFT_ARM up to HEAD are written as names.
            for (int bit = BodyParts.LEFT_ARM; bit <= BodyParts.HEAD; bit <<= 1)
                if (BodyParts.has(e.getValue().active.cutMask, bit)) cut.add(BodyParts.nameForBit(bit));
            o.add("cut", cut);
            JsonArray items = new JsonArray();
            for (BodyPartsRuntime.Item i : e.getValue().active.items) {
                JsonObject j = new JsonObject();
                j.addProperty("part", BodyParts.nameForBit(i.part));
                if (i.holder != null) j.addProperty("holder", i.holder.toString());
                if (i.source != null) j.addProperty("source", i.source.toString());
                // Coordinates are always written; a part that is still held keeps them at 0.
                j.addProperty("x", i.x);
                j.addProperty("y", i.y);
                j.addProperty("z", i.z);
                items.add(j);
            }
            o.add("items", items);
            out.add(e.getKey().toString(), o);
        }
        return out;
    }
}
