package com.rentelin.ep.modules.glossy;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client-side state for the "Glossy" local-player highlight module.
 *
 *  - A set of chosen player names (lower-case) kept highlighted.
 *  - A radius (blocks) within which every nearby player is highlighted;
 *    0 = radius mode off.
 */
public final class GlossyState {

    /**
     * A concurrent set allows reads and writes without external locking. Entries are always stored
     * lower-cased.
     */
    private static final Set<String> HIGHLIGHTED = ConcurrentHashMap.newKeySet();
    /**
     * volatile makes a new radius visible to other threads.
     */
    private static volatile double radius = 0.0;

    private GlossyState() {}

    // ---- radius ----
    public static double getRadius() { return radius; }
    /**
     * A negative input is clamped to 0, which means radius mode is off.
     */
    public static void setRadius(double r) { radius = Math.max(0.0, r); }

    // ---- set ----
    public static boolean add(String name) { return HIGHLIGHTED.add(normalize(name)); }
    public static boolean remove(String name) { return HIGHLIGHTED.remove(normalize(name)); }
    public static boolean contains(String name) {
        // Only contains accepts null. add and remove pass the name straight to normalize.
        return name != null && HIGHLIGHTED.contains(normalize(name));
    }
    public static void clear() { HIGHLIGHTED.clear(); radius = 0.0; }
    public static int size() { return HIGHLIGHTED.size(); }
    /**
     * The view is read-only but live, so it reflects later changes.
     */
    public static Set<String> view() { return Collections.unmodifiableSet(HIGHLIGHTED); }

    /**
     * Locale.ROOT keeps case folding the same under every default locale.
     */
    private static String normalize(String name) { return name.toLowerCase(Locale.ROOT); }
}
