/*
 * Keeps asset bytes in memory keyed by id, next to one metadata Entry per id that is listed in
 * insertion order. put writes both maps. has and bytes read only the byte map. list copies the
 * entries under the map's lock. The looksLike helpers only sniff leading bytes of a payload.
 */
package com.rentelin.ep.modules.customcontent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Lokalny magazyn wgranych assetow (skory, tekstury, modele) adresowanych po id. */
public final class AssetStore {
    private AssetStore() {}

    public static final class Entry {
        public final String kind;
        public final String id;
        public final String fileName;
        public final long size;

        public Entry(String kind, String id, String fileName, long size) {
            this.kind = kind;
            this.id = id;
            this.fileName = fileName;
            this.size = size;
        }
    }

    private static final byte[] PNG_MAGIC = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};

    /**
     * True only when the array is at least as long as PNG_MAGIC and each leading byte matches it;
     * null or shorter input gives false.
     */
    public static boolean looksLikePng(byte[] b) {
        if (b == null || b.length < PNG_MAGIC.length) return false;
        for (int i = 0; i < PNG_MAGIC.length; i++) if (b[i] != PNG_MAGIC[i]) return false;
        return true;
    }

    /**
     * After the optional BOM and any whitespace, the first remaining byte must be '{' or '['; an
     * empty or all-whitespace array gives false.
     */
    public static boolean looksLikeJson(byte[] b) {
        if (b == null) return false;
        int i = 0;
        // Opcjonalny BOM UTF-8.
        if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) i = 3;
        while (i < b.length && Character.isWhitespace(b[i])) i++;
        return i < b.length && (b[i] == '{' || b[i] == '[');
    }

    /**
     * Keeps at most the first 8 characters, so a 12-character id shows as its first 8; null
     * becomes "".
     */
    public static String shortId(String id) {
        if (id == null) return "";
        return id.length() <= 8 ? id : id.substring(0, 8);
    }

    /** W kolejnosci dodania. */
    private static final Map<String, Entry> ENTRIES = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * has and bytes consult only this map, never ENTRIES.
     */
    private static final Map<String, byte[]> BYTES = new ConcurrentHashMap<>();

    /** Zapamietuje asset (wgrany albo pobrany) pod jego id; ten sam id nadpisuje wpis. */
    public static void put(String id, String kind, String fileName, byte[] data) {
        // Nothing is stored for a null or empty id or null data; a null kind or fileName is kept
        // as "".
        if (id == null || id.isEmpty() || data == null) return;
        BYTES.put(id, data);
        // Putting an existing id again replaces the Entry, but the LinkedHashMap keeps that id at
        // its original insertion position.
        ENTRIES.put(id, new Entry(kind == null ? "" : kind, id, fileName == null ? "" : fileName, data.length));
    }

    public static List<Entry> list() {
        // Iterating a synchronizedMap view needs its lock, so the copy is taken inside it and the
        // caller gets a detached snapshot.
        synchronized (ENTRIES) { return new ArrayList<>(ENTRIES.values()); }
    }

    public static boolean has(String id) {
        return id != null && BYTES.containsKey(id);
    }

    public static byte[] bytes(String id) {
        return id == null ? null : BYTES.get(id);
    }
}
