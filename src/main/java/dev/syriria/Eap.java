package dev.syriria;

import com.rentelin.nametagmod.Permissions;

/**
 * Gate for the merged SyriRia module: enabled only when no conflicting
 * standalone jar is loaded ({@link #conflict}) and
 * {@link Permissions#modAllowed()} allows it.
 */
public final class Eap {

    /** Set when a conflicting standalone jar is detected. */
    public static volatile boolean conflict = false;

    private Eap() {}

    /**
     * Checks the conflict flag before asking for permissions.
     */
    public static boolean enabled() {
        return !conflict && com.rentelin.nametagmod.Permissions.modAllowed();
    }
}
