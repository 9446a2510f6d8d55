package com.rentelin.ep.modules.voice;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_310;
import net.minecraft.class_642;

/**
 * Gate determining whether voice chat should be active. Voice is only enabled
 * when the player is connected to a recognized voice-allowed multiplayer
 * server. Single-player and unrecognized servers always disable it.
 */
public final class VoiceServerGate {

    /** Default production allowlist used when no system property override is set. */
    private static final Set<String> DEFAULT_ALLOWLIST = Set.of(
            "voicegate.example", "play.voicegate.example"
    );

    /** Effective allowlist (production unless overridden by the dev override). */
    private static final Set<String> ALLOWLIST = loadAllowlist();

    private VoiceServerGate() {}

    /** Returns true only if the player is currently in a multiplayer world on a recognized server. */
    public static boolean isOnSupportedServer() {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1687 == null) return false;
        // An integrated (single-player or LAN-host) server is never a supported voice server.
        if (mc.method_1496()) return false;
        class_642 entry = mc.method_1558();
        if (entry == null || entry.field_3761 == null) return false;
        return matches(entry.field_3761);
    }

    /** Match a raw "host[:port]" string against the allowlist (with optional :port suffix and subdomain match). */
    public static boolean matches(String rawAddress) {
        // Null and empty addresses never match, so a missing server entry keeps voice off.
        if (rawAddress == null || rawAddress.isEmpty()) return false;
        String addr = rawAddress.trim().toLowerCase(Locale.ROOT);
        // Strip :port if present (single colon, not in IPv6).
        int colon = addr.lastIndexOf(':');
        // Only strip when there is exactly one colon and it is not the first character; a bare
        // IPv6 literal has several colons and is compared whole.
        if (colon > 0 && addr.indexOf(':') == colon) {
            addr = addr.substring(0, colon);
        }
        // Exact-host allowlist match (also matches subdomains of allowed hosts).
        for (String allowed : ALLOWLIST) {
            if (addr.equals(allowed)) return true;
            // The leading dot keeps "evilvoicegate.example" from matching "voicegate.example",
            // while "eu.voicegate.example" still matches.
            if (addr.endsWith("." + allowed)) return true;
        }
        return false;
    }

    public static Set<String> allowlist() {
        return ALLOWLIST;
    }

    private static Set<String> loadAllowlist() {
        // Comma-separated host list; blank entries are dropped and entries are lowercased to match
        // the lowercased address in matches.
        String override = System.getProperty("extremeplus.voice.serverAllowlist", "").trim();
        if (override.isEmpty()) {
            return DEFAULT_ALLOWLIST;
        }
        // Dev override: only honoured in development builds.
        Set<String> set = new HashSet<>();
        for (String part : override.split(",")) {
            String s = part.trim().toLowerCase(Locale.ROOT);
            if (!s.isEmpty()) set.add(s);
        }
        boolean dev = net.fabricmc.loader.api.FabricLoader.getInstance().isDevelopmentEnvironment();
        // Outside a development environment the override is parsed but ignored, so production
        // always uses the default list.
        if (!dev) {
            return DEFAULT_ALLOWLIST;
        }
        // The result is immutable, like the default list, so callers of allowlist() cannot change
        // it.
        return Set.copyOf(set);
    }
}
