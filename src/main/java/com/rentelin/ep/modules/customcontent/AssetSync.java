package com.rentelin.ep.modules.customcontent;

/** Wysylanie i pobieranie assetow z serwera tresci. */
public final class AssetSync {
    private AssetSync() {}

    public static String upload(byte[] data, String kind, String fileName) {
        return null;
    }

    public static boolean ensureLocal(String id, String kind) {
        return AssetStore.has(id);
    }
}
