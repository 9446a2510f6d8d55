package com.rentelin.ep.modules.jdwg;

/** Zapisany stan J.D.W.G.: pokoj (zewnetrze, wnetrze, srodek, okno), widz i aktywna perla. */
public final class JdwgConfig {
    private JdwgConfig() {}

    public static volatile boolean hasRoom = false;
    public static volatile int oMinX, oMinY, oMinZ, oMaxX, oMaxY, oMaxZ;
    public static volatile int iMinX, iMinY, iMinZ, iMaxX, iMaxY, iMaxZ;
    public static volatile double centerX, centerY, centerZ;
    /** Sciana okna: "NORTH", "SOUTH", "EAST" albo "WEST". */
    public static volatile String face = "";
    public static volatile double winBx, winBy, winBz;
    public static volatile float winYaw;
    public static volatile String viewerUuid = "";
    public static volatile String viewerNick = "";
    public static volatile boolean pearlActive = false;

    public static void setRoom(int[] outer, int[] inner, double cx, double cy, double cz, String faceUpper,
                               double bx, double by, double bz, float yaw) {
    }

    public static void setViewer(String uuid, String nick) {
    }

    public static void clear() {
    }

    public static void saveAsync() {
    }
}
