package com.rentelin.ep.modules.customcontent;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_642;

/**
 * Client-side server gate for the Custom Content 3D models/objects system.
 *
 * Any hostname that contains "gameserver" is supported automatically. The allowlisted hosts
 * (and their subdomains) are matched as well.
 *
 * Dev-only override:
 *   -Dextremeplus.customcontent.serverAllowlist=localhost,127.0.0.1
 * The override replaces the default list only when running in a dev (non-production) env, so an
 * end user can never widen the gating with a system property.
 */
public final class CustomContentServerGate {

    /**
     * Hosts are kept lowercase because matches() lowercases the address before comparing.
     */
    private static final Set<String> DEFAULT_ALLOWLIST = Set.of("gameserver.example", "play.gameserver.example");

    /**
     * Read once at class load, so changing the system property later has no effect.
     */
    private static final Set<String> ALLOWLIST = load();

    private CustomContentServerGate() {}

    public static boolean isOnSupportedServer() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null) return false;
        // Checked before the server entry is read, so singleplayer is refused even when a server
        // entry is still set.
        if (mc.method_1496()) return false; // singleplayer is never supported
        class_642 server = mc.method_1558();
        if (server == null || server.field_3761 == null) return false;
        return matches(server.field_3761);
    }

    /** Substring "gameserver" covers every variant; allowlist entries cover the rest. */
    public static boolean matches(String rawAddress) {
        if (rawAddress == null || rawAddress.isEmpty()) return false;
        // Trimming and lowercasing first keeps "Play.GameServer.Example " from missing the
        // allowlist.
        String host = rawAddress.trim().toLowerCase(Locale.ROOT);
        // Strip a port, but leave IPv6 addresses (several colons) alone
        int colon = host.lastIndexOf(':');
        // Only a single colon is taken as a port: "play.gameserver.example:25565" becomes
        // "play.gameserver.example", while "::1" keeps all its colons.
        if (colon > 0 && host.indexOf(':') == colon) host = host.substring(0, colon);
        if (host.contains("gameserver")) return true;
        for (String allowed : ALLOWLIST) {
            if (host.equals(allowed)) return true;
            // The leading dot keeps "xgameserver.example"-style lookalikes from matching while
            // still letting "eu.play.gameserver.example" through.
            if (host.endsWith("." + allowed)) return true;
        }
        return false;
    }

    public static Set<String> allowlist() {
        return ALLOWLIST;
    }

    private static Set<String> load() {
        String override = System.getProperty("extremeplus.customcontent.serverAllowlist", "").trim();
        // The property is ignored outside a development environment, so production always uses
        // DEFAULT_ALLOWLIST.
        if (!override.isEmpty() && FabricLoader.getInstance().isDevelopmentEnvironment()) {
            Set<String> set = new HashSet<>();
            for (String s : override.split(",")) {
                String t = s.trim().toLowerCase(Locale.ROOT);
                if (!t.isEmpty()) set.add(t);
            }
            // An override made up only of commas or blanks falls back to the default and never
            // yields an empty allowlist.
            return set.isEmpty() ? DEFAULT_ALLOWLIST : Set.copyOf(set);
        }
        return DEFAULT_ALLOWLIST;
    }
}
