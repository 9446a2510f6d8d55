package com.rentelin.nametagmod.modules;

import org.jetbrains.annotations.Nullable;

public abstract class Module {

    /** Twarde zablokowanie modułu, gdy osobny jar konfliktującego moda
     *  też jest załadowany. Ustawiane w {@link ModuleRegistry#initAll()}. */
    public volatile boolean conflict = false;

    /** Stable module id (e.g. {@code "eap"}). Used in logs and the toggle file. */
    public abstract String id();

    /** Short human-readable name (logs, conflict disconnect message). */
    public abstract String displayName();

    /** One-line description. */
    public abstract String description();

    /** The mod id of the conflicting standalone jar, or {@code null} if there is none. */
    @Nullable
    public abstract String conflictingModId();

    /** {@code true} jeśli moduł nie jest zablokowany konfliktem i uprawnienia
     *  ({@link #permissionsOk}) na to pozwalają. */
    public boolean isEnabled() {
        // Both checks must pass; a module blocked by a conflict stays off even when its
        // permissions allow it.
        return !conflict && permissionsOk();
    }

    /** Per-player permission gate. */
    protected abstract boolean permissionsOk();

    /** Czy gracz może sam włączać/wyłączać ten moduł przez
     *  {@link ModuleToggles}. Domyślnie {@code false}. */
    public boolean userToggleable() {
        // Returning true here lets a module be toggled by the player; ModuleToggles persists that
        // choice by the module id.
        return false;
    }

    /** Wymagana ranga do użycia modułu. */
    public abstract Rank requiredRank();

    /** Called once from {@link ModuleRegistry#initAll()}, unless the module
     *  is blocked by a conflict. */
    public abstract void onClientInit();

    /**
     * Optional OMenu button (label + click handler). Return null if this
     * module has no menu surface.
     */
    @Nullable
    public OMenuButton oMenuButton() {
        return null;
    }

    /**
     * Immutable pair of the menu button text and the action to run when it is clicked.
     */
    public static final class OMenuButton {
        public final String label;
        public final Runnable onClick;
        public OMenuButton(String label, Runnable onClick) {
            this.label = label;
            this.onClick = onClick;
        }
    }
}
