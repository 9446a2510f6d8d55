package com.rentelin.ep.modules.jdwg;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentelin.nametagmod.AuditLog;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Zapisany stan J.D.W.G.: pokoj (zewnetrze, wnetrze, srodek, okno), widz i aktywna perla.
 * Plik: config/extremeplus_jdwg.json; zapisywane sa wszystkie niestale pola statyczne.
 */
public final class JdwgConfig {
    private JdwgConfig() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static volatile boolean hasRoom = false;
    public static volatile int oMinX, oMinY, oMinZ, oMaxX, oMaxY, oMaxZ;
    public static volatile int iMinX, iMinY, iMinZ, iMaxX, iMaxY, iMaxZ;
    public static volatile double centerX, centerY, centerZ;
    /** Sciana okna: "NORTH", "SOUTH", "EAST" albo "WEST"; pusta bez pokoju. */
    private static volatile String face = "";
    public static volatile double winBx, winBy, winBz;
    public static volatile float winYaw;
    public static volatile String viewerUuid = "";
    private static volatile String viewerNick = "";
    public static volatile boolean pearlActive = false;

    /** Tablice w kolejnosci {minX, minY, minZ, maxX, maxY, maxZ}. */
    public static void setRoom(int[] outer, int[] inner, double cx, double cy, double cz, String faceUpper,
                               double bx, double by, double bz, float yaw) {
        // Both arrays need at least six entries; a shorter one throws after earlier fields are
        // written and before hasRoom is set.
        oMinX = outer[0]; oMinY = outer[1]; oMinZ = outer[2]; oMaxX = outer[3]; oMaxY = outer[4]; oMaxZ = outer[5];
        iMinX = inner[0]; iMinY = inner[1]; iMinZ = inner[2]; iMaxX = inner[3]; iMaxY = inner[4]; iMaxZ = inner[5];
        centerX = cx; centerY = cy; centerZ = cz;
        face = faceUpper;
        winBx = bx; winBy = by; winBz = bz;
        winYaw = yaw;
        // hasRoom is set only after all coordinates are in place.
        hasRoom = true;
        saveAsync();
    }

    public static void setViewer(String uuid, String nick) {
        viewerUuid = uuid;
        viewerNick = nick;
        saveAsync();
    }

    /** Bez pokoju, lokacji i widza; flaga perly zostaje (zeruje ja JdwgPearlItem.reset). */
    public static void clear() {
        hasRoom = false;
        oMinX = oMinY = oMinZ = oMaxX = oMaxY = oMaxZ = 0;
        iMinX = iMinY = iMinZ = iMaxX = iMaxY = iMaxZ = 0;
        centerX = centerY = centerZ = 0;
        face = "";
        winBx = winBy = winBz = 0;
        winYaw = 0;
        viewerUuid = "";
        viewerNick = "";
        saveAsync();
    }

    /** Wczytaj plik (przy starcie modulu); brak pliku = stan domyslny. */
    static synchronized void load() {
        try {
            // No file keeps the defaults; a parse error is only logged, and fields already read
            // keep their new values.
            if (!Files.exists(path())) return;
            JsonObject o = JsonParser.parseString(Files.readString(path())).getAsJsonObject();
            // Only keys present in the file overwrite fields; missing ones keep their current
            // values.
            for (Field f : JdwgConfig.class.getDeclaredFields())
                if (saved(f) && o.has(f.getName())) f.set(null, GSON.fromJson(o.get(f.getName()), f.getType()));
        } catch (Exception e) {
            AuditLog.log("[JDWG] odczyt configu: " + e);
        }
    }

    /** Zapis w tle (watek EP-JdwgConfig). */
    public static void saveAsync() {
        // Each call starts a new thread; save is synchronized, so writes run one at a time, though
        // their order is not guaranteed.
        Thread t = new Thread(JdwgConfig::save, "EP-JdwgConfig");
        t.setDaemon(true);
        t.start();
    }

    static synchronized void save() {
        try {
            JsonObject o = new JsonObject();
            // Every static non-final field is written under its name, private ones too, so
            // renaming a field loses its saved value.
            for (Field f : JdwgConfig.class.getDeclaredFields())
                if (saved(f)) o.add(f.getName(), GSON.toJsonTree(f.get(null)));
            Files.createDirectories(path().getParent());
            Files.writeString(path(), GSON.toJson(o));
        } catch (Exception e) {
            AuditLog.log("[JDWG] zapis configu: " + e);
        }
    }

    private static boolean saved(Field f) {
        // This is the rule for what is saved; GSON is final and so never written.
        return Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers());
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("extremeplus_jdwg.json");
    }
}
