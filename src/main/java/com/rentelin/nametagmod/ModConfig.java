/*
 * Keeps the nametag display mode and range in volatile static fields and persists them as
 * pretty-printed JSON in the Fabric config directory. load overwrites only the fields whose keys
 * are present in the file, so missing keys keep their current in-memory values, and any read or
 * parse failure is logged and leaves every field as it was. save, and cycleMode through it, always
 * writes all three values together.
 */
package com.rentelin.nametagmod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Ustawienia nickow nad glowami: tryb i zasieg (kratki). Plik {@code config/nametagmod.json}.
 */
public final class ModConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "nametagmod.json";

    public enum Mode {
        OFF(0), ON(1), HEAD(2), HEAD_NICK(3);

        private final int id;

        Mode(int id) { this.id = id; }

        public int id() { return id; }
    }

    public static final Mode DEFAULT_MODE = Mode.ON;

    public static volatile Mode mode = DEFAULT_MODE;
    public static volatile int range = 32;
    public static volatile int defaultRange = 32;

    private ModConfig() {}

    /** Ksztalt pliku JSON. */
    private static final class Data {
        /**
         * The fields are boxed and nullable so that a key missing from the JSON stays null and
         * load can skip it.
         */
        String mode;
        Integer range;
        Integer defaultRange;
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    public static void load() {
        try {
            Path p = path();
            if (!Files.exists(p)) return;
            Data d = GSON.fromJson(Files.readString(p), Data.class);
            if (d == null) return;
            if (d.mode != null) {
                // The match is on the enum name, not the numeric id. A name that matches no
                // constant leaves mode unchanged.
                for (Mode m : Mode.values()) if (m.name().equals(d.mode)) mode = m;
            }
            // No range check is made here, so any integer in the file is taken as is.
            if (d.range != null) range = d.range;
            if (d.defaultRange != null) defaultRange = d.defaultRange;
        } catch (Exception e) {
            AuditLog.log("ModConfig load failed: " + e);
        }
    }

    public static void save() {
        try {
            Data d = new Data();
            d.mode = mode.name();
            d.range = range;
            d.defaultRange = defaultRange;
            Files.writeString(path(), GSON.toJson(d));
        } catch (Exception e) {
            AuditLog.log("ModConfig save failed: " + e);
        }
    }

    /** Ustawienia domyslne: tryb domyslny i zasieg = defaultRange. */
    public static void applyDefaults() {
        mode = DEFAULT_MODE;
        // range follows defaultRange, which load may have replaced from the file. For example, a
        // file with defaultRange 48 makes range 48 here.
        range = defaultRange;
    }

    /** OFF -> ON -> HEAD -> HEAD_NICK -> OFF; zapisuje. */
    public static void cycleMode() {
        Mode[] all = Mode.values();
        // The order follows the constants' declaration order: HEAD_NICK has ordinal 3, and (3 + 1)
        // % 4 = 0 wraps to OFF.
        mode = all[(mode.ordinal() + 1) % all.length];
        save();
    }
}
