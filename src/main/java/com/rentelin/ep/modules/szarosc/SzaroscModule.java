/*
 * Declares the greyscale module as one shared instance with a fixed id, labels and no conflicting
 * mod, open to any rank once the permission service is active; its client init registers nothing.
 */
package com.rentelin.ep.modules.szarosc;

import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

/** Szarosc: odbarwienie ekranu i wyblakle tekstury terenu sterowane przez serwer uprawnien. */
public final class SzaroscModule extends com.rentelin.nametagmod.modules.Module {

    public static final SzaroscModule INSTANCE = new SzaroscModule();

    private SzaroscModule() {}

    @Override public String id()              { return "szarosc"; }
    @Override public String displayName()     { return "Szarość"; }
    @Override public String description() {
        return "Globalny efekt: stopniowe odbarwienie obrazu (szarość) i wyblakłe tekstury terenu, sterowane przez serwer.";
    }
    @Override public String conflictingModId() { return null; }
    /**
     * Access depends only on Permissions.isActive(), never on the player's rank, which
     * requiredRank leaves as ANY.
     */
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    @Override public Rank requiredRank()      { return Rank.ANY; }

    @Override
    public void onClientInit() {
    }
}
