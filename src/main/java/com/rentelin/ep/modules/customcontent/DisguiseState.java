package com.rentelin.ep.modules.customcontent;

import java.util.UUID;

/** Biezacy wybor disguise (ostatnio wgrane/wybrane assety i parametry) oraz przebrania nalozone przeze mnie. */
public final class DisguiseState {
    private DisguiseState() {}

    /** Rodzaj wyboru: "SKIN", "GEO" albo "ENTITY"; pusty, dopoki nic nie wybrano. */
    public static volatile String lastKind = "";
    public static volatile String lastTextureId = "";
    public static volatile String lastGeoId = "";
    public static volatile String lastEntityId = "";
    public static volatile boolean lastSlim = false;
    public static volatile float lastScale = 1.0f;
    public static volatile float lastYOff = 0.0f;
    public static volatile boolean showNametagOnDisguised = true;

    public static void applyLast(UUID target) {
    }

    public static String lastKindDesc() {
        return "";
    }

    public static void clear(UUID target) {
    }

    public static void clearAll() {
    }

    public static int count() {
        return 0;
    }

    public static void selectEntity(String entityTypeId) {
    }

    public static ContentState buildSelected() {
        return null;
    }
}
