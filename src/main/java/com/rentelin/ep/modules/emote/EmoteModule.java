package com.rentelin.ep.modules.emote;

import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

/** Emotki graczy: siadanie (wymuszone kucanie, nizsze oczy, poza siedzaca na modelu). */
public final class EmoteModule extends com.rentelin.nametagmod.modules.Module {

    public static final EmoteModule INSTANCE = new EmoteModule();

    private EmoteModule() {}

    @Override public String id()              { return "emote"; }
    @Override public String displayName()     { return "Emotki"; }
    @Override public String description() {
        return "Emotki graczy: siadanie widoczne dla wszystkich (poza siedzaca na modelu gracza).";
    }
    @Override public String conflictingModId() { return null; }
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    @Override public Rank requiredRank()      { return Rank.ANY; }

    @Override
    public void onClientInit() {
    }
}
