package com.rentelin.nametagmod;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;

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
        if (base.isEmpty()) return url;
        URI u = URI.create(url);
        String rest = u.getRawPath() + (u.getRawQuery() != null ? "?" + u.getRawQuery() : "");
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
    }

    /** Parametr zapytania w UTF-8; null jako pusty. */
    public static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }
}

