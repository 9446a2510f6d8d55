package com.rentelin.ep.modules.blockswitch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.EpHttp;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Zamiany blokow wspolne dla serwera: sekcja "blockswitch" ({"switches":{"minecraft:stone":"minecraft:gold_block"}})
 * wypelnia {@link BlockSwitchState}; admin wysyla na blockswitch.php tylko swoja jedna zmiane, backend naklada ja na wspolna
 * mape i odsyla ja cala w tym samym ksztalcie.
 */
public final class BlockSwitchSync {
    public static final String KEY = "blockswitch";
    private static final String URL = "https://backend.example/blockswitch.php";

    private BlockSwitchSync() {}

    public static void applyFromPoll(JsonElement section) {
        Map<class_2248, class_2248> map = new LinkedHashMap<>();
        // If the module is disabled, the section is not an object, or "switches" is missing, the
        // map stays empty and all switches are cleared.
        if (BlockSwitchModule.INSTANCE.isEnabled() && section != null && section.isJsonObject()
                && section.getAsJsonObject().has("switches")) {
            for (Map.Entry<String, JsonElement> e : section.getAsJsonObject().getAsJsonObject("switches").entrySet()) {
                try {
                    // A non-string value throws and skips only this entry.
                    class_2248 from = block(e.getKey()), to = block(e.getValue().getAsString());
                    // Unknown blocks and identity pairs are dropped; the rest of the section still
                    // applies.
                    if (from != null && to != null && from != to) map.put(from, to);
                } catch (RuntimeException ignored) {
                    // nieznany blok albo zly wpis - pomijamy
                }
            }
        }
        BlockSwitchState.set(map);
    }

    /** Blok po id ("stone" = "minecraft:stone") albo null. */
    public static class_2248 block(String id) {
        // Example: "stone" becomes "minecraft:stone", while "mymod:rock" stays as it is.
        String full = id.contains(":") ? id : "minecraft:" + id;
        // Linear scan of the whole block registry, so each lookup costs one pass over every
        // registered block.
        for (class_2248 b : class_7923.field_41175) {
            class_2960 key = class_7923.field_41175.method_10221(b);
            if (key != null && key.toString().equals(full)) return b;
        }
        return null;
    }

    public static String id(class_2248 b) {
        class_2960 key = class_7923.field_41175.method_10221(b);
        // "?" is returned when the block has no registry key.
        return key == null ? "?" : key.toString();
    }

    /** Blokuje do wyniku: czy backend przyjal zmiane; po sukcesie stosuje mape z odpowiedzi. */
    static int send(JsonObject change) {
        try {
            // A fresh client is built for every send, with a 5 s connect timeout.
            HttpClient http = EpHttp.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
            HttpResponse<String> resp = EpHttp.postJson(http, EpHttp.url(URL) + "?" + EpHttp.who(), change.toString(), 10);
            int code = resp.statusCode();
            if (code == 200) {
                // A response body that is not JSON throws here, and the call then reports -1 even
                // though the status was 200.
                applyFromPoll(JsonParser.parseString(resp.body())); // bez pollNow: poll w locie cofalby odpowiedz na nastepna zmiane
            } else {
                AuditLog.log("[BlockSwitch] blockswitch.php HTTP " + code);
            }
            return code;
        } catch (Exception e) {
            AuditLog.log("[BlockSwitch] wysylka: " + e);
            // -1 means no response was received; callers read any negative code as a lost
            // connection.
            return -1;
        }
    }
}
