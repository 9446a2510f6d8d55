package com.rentelin.ep.modules.pelerynki;

import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

/** Pelerynki: wlasna peleryna z katalogu, widoczna u innych graczy z modem. */
public final class PelerynkiModule extends com.rentelin.nametagmod.modules.Module {

    public static final PelerynkiModule INSTANCE = new PelerynkiModule();

    private PelerynkiModule() {}

    @Override public String id()              { return "pelerynki"; }
    @Override public String displayName()     { return "Pelerynki"; }
    @Override public String description() {
        return "Peleryny z katalogu Extreme Plus: wybrana peleryna zastępuje pelerynę skina, widzą ją inni gracze z modem.";
    }
    @Override public String conflictingModId() { return null; }
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    @Override public Rank requiredRank()      { return Rank.ANY; }

    @Override
    public void onClientInit() {
    }
}
