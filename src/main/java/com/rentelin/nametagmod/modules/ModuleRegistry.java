package com.rentelin.nametagmod.modules;

import com.rentelin.nametagmod.AuditLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

/**
 * Module lifecycle owner. Registers modules, blocks every module whose
 * conflicting standalone jar is also loaded, and initialises the rest.
 */
public final class ModuleRegistry {

    private static final List<Module> modules = new ArrayList<>();
    /**
     * Becomes true at the start of initAll and never resets, so from then on register only logs
     * and drops the module.
     */
    private static boolean inited = false;

    private ModuleRegistry() {}

    /** Rejestruje moduł. Musi być wywołane przed {@code initAll()}; późniejsze rejestracje są ignorowane. */
    public static void register(Module m) {
        if (inited) {
            AuditLog.log("ModuleRegistry: late register of '" + m.id() +
                         "' ignored (initAll already called)");
            return;
        }
        modules.add(m);
    }

    /** Inicjalizuje każdy niezablokowany moduł. */
    public static void initAll() {
        // Set before the loop, so a module registering another module from inside onClientInit is
        // ignored.
        inited = true;
        for (Module m : modules) {
            String confId = m.conflictingModId();
            // A conflicting module is marked and skipped, so its onClientInit never runs.
            if (confId != null && FabricLoader.getInstance().isModLoaded(confId)) {
                m.conflict = true;
                AuditLog.log("MODULE CONFLICT [" + m.id() + "]: osobny jar '" +
                             confId + "' tez zaladowany - modul wylaczony, "
                             + "wejscie na serwer zablokowane");
                continue;
            }
            try {
                // Throwable is caught so one failing module neither stops the others from
                // initialising nor gets marked as a conflict.
                m.onClientInit();
                AuditLog.log("Module loaded: " + m.id() + " (" + m.displayName() + ")");
            } catch (Throwable t) {
                AuditLog.log("Module init FAILED [" + m.id() + "]: " + t);
            }
        }
    }

    public static List<Module> all() {
        // Read-only view of the live list, not a copy; registrations made before initAll still
        // show through it.
        return Collections.unmodifiableList(modules);
    }

    /** {@code true} jeśli jakikolwiek moduł jest zablokowany (konflikt). */
    public static boolean hasAnyConflict() {
        for (Module m : modules) if (m.conflict) return true;
        return false;
    }

    /** Pomocniczo: mod-id'y osobnych jarów konfliktujących. */
    public static List<String> conflictingIds() {
        // The list stays empty until initAll has marked conflicts.
        List<String> out = new ArrayList<>();
        for (Module m : modules) {
            if (m.conflict && m.conflictingModId() != null) {
                out.add(m.conflictingModId());
            }
        }
        return out;
    }

    /**
     * Wiadomość disconnectu, gdy gracz ma osobny jar konfliktującego moda:
     * lista zablokowanych modułów i sugerowane działanie.
     */
    public static class_2561 conflictDisconnectMessage() {
        // Only meaningful once hasAnyConflict is true; otherwise the message names no modules.
        class_5250 c = class_2561.method_43470("Masz zainstalowane modu\u0142y, kt\u00f3re Extreme Plus juz zawiera:\n\n")
            .method_27692(class_124.field_1068);
        for (Module m : modules) {
            if (!m.conflict) continue;
            c.method_10852(class_2561.method_43470("  - " + m.displayName() +
                " (osobny jar: '" + m.conflictingModId() + "*.jar')\n")
                .method_27692(class_124.field_1054));
        }
        c.method_10852(class_2561.method_43470("\nUsun te jary z folderu mods/ i zrestartuj Minecraft.")
            .method_27692(class_124.field_1068));
        return c;
    }
}
