/*
 * Sends assets to the content server and fetches them back, saving each success in AssetStore.
 * upload posts kind, name and base64 data and stores the bytes under the id from the reply.
 * ensureLocal returns at once when the id is already stored, else it GETs by id and kind and
 * decodes base64 "data". Both calls block, append EpHttp.who() and ticket() to the query, and on
 * any failure log or return null or false, never throwing.
 */
package com.rentelin.ep.modules.customcontent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.EpHttp;
import com.rentelin.nametagmod.SessionTicket;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Base64;

/** Wysylanie i pobieranie assetow z serwera tresci (asset.php); wynik trafia do AssetStore. */
public final class AssetSync {
    private static final String ASSET_URL = "https://backend.example/asset.php";

    /**
     * One client with a 10-second connect timeout serves both calls; each request also sets its
     * own 30-second timeout.
     */
    private static final HttpClient HTTP = EpHttp.newBuilder()
            .connectTimeout(Duration.ofSeconds(10)).build();

    private AssetSync() {}

    /** Blokuje do wyniku: id assetu nadane przez serwer albo null przy jakimkolwiek bledzie. */
    public static String upload(byte[] data, String kind, String fileName) {
        try {
            JsonObject body = new JsonObject();
            body.addProperty("kind", kind);
            body.addProperty("name", fileName);
            // A null data array throws here and ends in the catch below, so upload returns null.
            body.addProperty("data", Base64.getEncoder().encodeToString(data));
            // ticket() starts with "&", so it joins directly after the who() part of the query.
            HttpResponse<String> resp = EpHttp.postJson(HTTP, EpHttp.url(ASSET_URL) + "?" + EpHttp.who() + ticket(), body.toString(), 30);
            if (resp.statusCode() != 200) {
                AuditLog.log("[CustomContent] upload " + kind + " " + fileName + ": HTTP " + resp.statusCode());
                return null;
            }
            // The reply must be a JSON object with a string "id"; a missing field throws and is
            // caught, giving null.
            String id = JsonParser.parseString(resp.body()).getAsJsonObject().get("id").getAsString();
            // Storing under the server's id means a later ensureLocal for that id finds it locally
            // and sends no request.
            AssetStore.put(id, kind, fileName, data);
            AuditLog.log("[CustomContent] upload " + kind + " " + fileName + " -> " + id);
            return id;
        } catch (Exception e) {
            AuditLog.log("[CustomContent] upload " + kind + " " + fileName + ": " + e);
            return null;
        }
    }

    /** True, gdy asset jest lokalnie (ew. po pobraniu, blokujaco). Wolac poza watkiem renderu. */
    public static boolean ensureLocal(String id, String kind) {
        // A null or empty id returns false without any request.
        if (id == null || id.isEmpty()) return false;
        if (AssetStore.has(id)) return true;
        try {
            String url = EpHttp.url(ASSET_URL) + "?id=" + EpHttp.enc(id) + "&kind=" + EpHttp.enc(kind) + "&" + EpHttp.who() + ticket();
            HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(30)).GET().build();
            HttpResponse<String> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
            // A non-200 status returns false without a log line, unlike upload.
            if (resp.statusCode() != 200) return false;
            JsonObject o = JsonParser.parseString(resp.body()).getAsJsonObject();
            byte[] data = Base64.getDecoder().decode(o.get("data").getAsString());
            // The server's kind and name take priority; otherwise the requested kind and an empty
            // name are stored.
            AssetStore.put(id, o.has("kind") ? o.get("kind").getAsString() : kind,
                    o.has("name") ? o.get("name").getAsString() : "", data);
            return true;
        } catch (Exception e) {
            AuditLog.log("[CustomContent] pobieranie " + id + ": " + e);
            return false;
        }
    }

    /** Dalsza tozsamosc do zapytan (po uuid i nick): [&ticket=..]&t=.. */
    static String ticket() {
        String ticket = SessionTicket.get();
        // The ticket parameter is added only when one exists; "&t=" with the current milliseconds
        // is always added, so with no ticket the result is just "&t=<millis>".
        return (ticket != null && !ticket.isEmpty() ? "&ticket=" + EpHttp.enc(ticket) : "")
                + "&t=" + System.currentTimeMillis();
    }
}
