package com.rentelin.nametagmod;

import java.net.http.HttpClient;

/** Wspolny punkt budowy klientow HTTP moda. */
public final class EpHttp {
    private EpHttp() {}

    public static HttpClient.Builder newBuilder() {
        return HttpClient.newBuilder();
    }
}
