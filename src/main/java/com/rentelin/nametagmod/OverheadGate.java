package com.rentelin.nametagmod;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Wspolny gate ukrywania renderu nad glowa gracza: moduly rejestruja predykaty,
 * a gracz jest ukryty, gdy ktorykolwiek z nich zwroci true.
 */
public final class OverheadGate {
    private OverheadGate() {}

    /**
     * A copy-on-write list lets predicates be registered while render threads are iterating,
     * without locking.
     */
    private static final CopyOnWriteArrayList<Predicate<UUID>> suppressors = new CopyOnWriteArrayList<>();

    /** Rejestruje predykat ukrywania (null jest ignorowany). */
    public static void register(Predicate<UUID> p) {
        if (p != null) suppressors.add(p); }

    /** Czy render nad glowa gracza o tym UUID ma byc ukryty? Wyjatki z predykatow sa pomijane. */
    public static boolean hidden(UUID uuid) {
        // A null UUID, or having no predicates, always means shown.
        if (uuid == null || suppressors.isEmpty()) return false;
        // A predicate that throws counts as "not hidden", and the remaining predicates are still
        // checked. The first true result returns immediately.
        for (var p : suppressors) try { if (p.test(uuid)) return true; } catch (Throwable ignored) {}
        return false;
    }
}
