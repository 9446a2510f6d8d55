package com.rentelin.ep.modules.moon;

/** Stala wartosc sekretu tego builda. */
public final class MoonSecret {
    private MoonSecret() {}

    /**
     * A compile-time constant String, so classes reading VALUE get it inlined and must be
     * recompiled when it changes.
     */
    public static final String VALUE = "MOON_SECRET_PLACEHOLDER";
}
