package com.rentelin.ep.modules.pelerynki;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Katalog peleryn: id peleryny -> sha tekstury. */
public final class CapesCatalog {
    private static volatile Map<String, String> shas = new ConcurrentHashMap<>();

    private CapesCatalog() {}

    public static String shaFor(String capeId) { return capeId == null ? null : shas.get(capeId); }
}
