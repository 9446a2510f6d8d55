package com.rentelin.nametagmod;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rentelin.ep.modules.glossy.GlossyGlow;
import com.rentelin.nametagmod.mixin.BossHealthOverlayAccessor;

import dev.syriria.SyriRiaConfig;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1259;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_345;

/**
 * Streamerzy na zywo i gracze z modem (sekcja "live" pollingu: {@code {"live":[uuid..],"mod":[uuid..]}}),
 * bossbar "na zywo" i fioletowy glow streamerow.
 */
public final class Streamer {
    /** Wymuszony wlasny stream na zywo (ustawienia MOD); nie jest zapisywany. */
    public static volatile boolean forceLive = false;

    /**
     * Both sets are replaced whole with immutable copies. Render-thread readers see either the old
     * set or the new one.
     */
    private static volatile Set<UUID> live = Set.of();
    private static volatile Set<UUID> withMod = Set.of();
    private static final UUID BAR_ID = UUID.nameUUIDFromBytes("extremeplus:live".getBytes());
    private static boolean barShown = false;

    private Streamer() {}

    public static void setForceLive(boolean v) {
        forceLive = v;
        AuditLog.log("Streamer forceLive=" + v);
    }

    /** Wlasny stream na zywo: wymuszony albo na liscie "live" z backendu. */
    public static boolean localLive() {
        if (forceLive) return true;
        String self = Permissions.effectiveUuid();
        // A non-empty effectiveUuid must parse as a UUID. An empty one means not live.
        return !self.isEmpty() && live.contains(UUID.fromString(self));
    }

    /** Streamer bez transmisji nie widzi nickow. */
    public static boolean nicksAllowed() {
        // Only streamers are restricted. Everyone else always sees nicks.
        return !(Permissions.streamer && !localLive());
    }

    /** Gracz jest online z modem (wg backendu). */
    public static boolean hasMod(UUID uuid) {
        return uuid != null && withMod.contains(uuid);
    }

    /** Fioletowy glow: streamer na zywo (albo my przy wymuszonym streamie), gdy wlaczone w ustawieniach. */
    public static boolean shouldGlow(class_1297 entity) {
        // GlossyGlow wins regardless of the showStreamers setting.
        if (GlossyGlow.shouldGlow(entity)) return true;
        if (entity == null || !SyriRiaConfig.get().showStreamers) return false;
        if (live.contains(entity.method_5667())) return true;
        return forceLive && entity == class_310.method_1551().field_1724;
    }

    /** Kolor (RGB) fioletowego glow. */
    public static int glowColor() {
        return 0xA040FF;
    }

    /** Co tick: bossbar "na zywo" widoczny w swiecie, dopoki wlasny stream jest na zywo (i nie ma "Ukryj tytuly streamow"). */
    public static void tickBossbar() {
        class_310 mc = class_310.method_1551();
        boolean want = mc.field_1687 != null && localLive() && !SyriRiaConfig.get().hideStreamTitles;
        // The bossbar map is touched only when the wanted state changes.
        if (want == barShown) return;
        try {
            var bars = ((BossHealthOverlayAccessor) mc.field_1705.method_1740()).anc$getEvents();
            if (want) {
                // Color and style are picked by ordinal, and the inline notes name the intended
                // entries.
                bars.put(BAR_ID, new class_345(BAR_ID, class_2561.method_43470("● Jesteś na żywo"), 1.0f,
                        class_1259.class_1260.values()[5] /* PURPLE */, class_1259.class_1261.values()[0] /* PROGRESS */,
                        false, false, false));
            } else {
                bars.remove(BAR_ID);
            }
        } catch (Throwable t) {
            AuditLog.log("Streamer bossbar: " + t);
        }
        // Updated even when the map change threw, so a failure is not retried every tick.
        barShown = want;
    }

    /** Sekcja "live" przychodzi przez {@link EpPoll}; osobny watek nie jest potrzebny. */
    public static void startPolling() {}

    /** "Odswiez": nastepny poll od razu. */
    public static void pollNow() {
        EpPoll.pollNow();
    }

    public static void applyFromPoll(JsonElement section) {
        if (section == null || !section.isJsonObject()) return;
        JsonObject o = section.getAsJsonObject();
        // A missing array gives an empty set and clears the previous state.
        live = uuids(o, "live");
        withMod = uuids(o, "mod");
    }

    private static Set<UUID> uuids(JsonObject o, String key) {
        Set<UUID> out = new HashSet<>();
        if (o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                // Entries that do not parse as a UUID are skipped one by one.
                try { out.add(UUID.fromString(e.getAsString())); } catch (Exception ignored) {}
            }
        }
        return Set.copyOf(out);
    }
}
