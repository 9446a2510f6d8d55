package com.rentelin.ep.modules.bodyparts;

/** Wlasna (edytowalna) tabela ciec: kto komu co odcial; wysylana przez BodyPartsSync. */
public final class BodyPartsState {
    private BodyPartsState() {}

    public static int clear() {
        return 0;
    }

    public static boolean removeByNick(String nick) {
        return false;
    }
}
