package com.rentelin.nametagmod;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wspolny punkt budowy klientow HTTP moda. Ustawienie {@code -Dextremeplus.backend=http://host:port}
 * kieruje wszystkie adresy moda na inny backend (np. zastepczy, w trybie deweloperskim).
 */
public final class EpHttp {
    public static final String BACKEND_PROPERTY = "extremeplus.backend";

    private EpHttp() {}

    public static HttpClient.Builder newBuilder() {
        return HttpClient.newBuilder();
    }

    /** Adres z podmienionym schematem i hostem (z portem) na ustawiony backend; sciezka i zapytanie zostaja. */
    public static String url(String url) {
        String base = System.getProperty(BACKEND_PROPERTY, "").trim();
        // With the property unset or blank, URLs pass through unchanged.
        if (base.isEmpty()) return url;
        URI u = URI.create(url);
        String rest = u.getRawPath() + (u.getRawQuery() != null ? "?" + u.getRawQuery() : "");
        // One trailing slash is dropped so it does not double up with the path's leading slash.
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
    }

    /** Parametr zapytania w UTF-8; null jako pusty. */
    public static String enc(String s) {
        // URLEncoder turns a space into "+".
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** Tozsamosc do zapytan: uuid=..&nick=.. (bez znaku przed). */
    public static String who() {
        return "uuid=" + enc(Permissions.effectiveUuid()) + "&nick=" + enc(Permissions.effectiveName());
    }

    /** POST tresci JSON; odpowiedz z kodem i trescia. */
    public static HttpResponse<String> postJson(HttpClient http, String url, String json, int timeoutSeconds) throws Exception {
        HttpRequest req = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(timeoutSeconds))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build();
        return http.send(req, HttpResponse.BodyHandlers.ofString());
    }

    /** HMAC-SHA256 tresci podanym sekretem (hex). */
    public static String sign(String secret, String body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // Both key and body are taken as UTF-8 bytes. The result is 64 lowercase hex characters.
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return HexFormat.of().formatHex(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
    }
}

