/*
 * Declares the "nogi" module as a singleton with an empty description, no conflicting mod, any
 * rank and no client setup. It counts as permitted only while Permissions reports active
 * permissions.
 */
package com.rentelin.ep.modules.nogi;

import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

/** Modul "Nogi". */
public final class NogiModule extends com.rentelin.nametagmod.modules.Module {

    public static final NogiModule INSTANCE = new NogiModule();

    private NogiModule() {}

    @Override public String id() { return "nogi"; }
    @Override public String displayName() { return "Nogi"; }
    @Override public String description() { return ""; }
    @Override public String conflictingModId() { return null; }
    /** Modul dziala tylko przy aktywnych uprawnieniach. */
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    @Override public Rank requiredRank() { return Rank.ANY; }
    @Override public void onClientInit() {}
}
