/*
 * Singleton module "barriers" with an empty description, no conflicting mod, no rank requirement
 * and an empty onClientInit, so it registers no commands or listeners of its own; its permission
 * check follows Permissions.isActive().
 */
package com.rentelin.ep.modules.barriers;

import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

/** Modul "Barriers". */
public final class BarriersModule extends com.rentelin.nametagmod.modules.Module {

    /**
     * Only instance, since the constructor is private.
     */
    public static final BarriersModule INSTANCE = new BarriersModule();

    private BarriersModule() {}

    @Override public String id() { return "barriers"; }
    @Override public String displayName() { return "Barriers"; }
    @Override public String description() { return ""; }
    @Override public String conflictingModId() { return null; }
    /** Modul dziala tylko przy aktywnych uprawnieniach. */
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    @Override public Rank requiredRank() { return Rank.ANY; }
    @Override public void onClientInit() {}
}
