/*
 * Declares the capes module. It counts as permitted only with active permissions and adds an
 * O-menu button that opens the cape chooser. On client init it wires the "capecatalog" poll
 * section to the catalog and the "capes" section to the per-player map, then starts the upload
 * thread.
 */
package com.rentelin.ep.modules.pelerynki;

import com.rentelin.nametagmod.EpPoll;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

import net.minecraft.class_310;

/** Pelerynki: peleryna z katalogu Extreme Plus zamiast peleryny skina, widoczna dla graczy z modem. */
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
    public OMenuButton oMenuButton() {
        return new OMenuButton("Pelerynki", () -> class_310.method_1551().method_1507(new CapesScreen()));
    }

    @Override
    public void onClientInit() {
        EpPoll.register("capecatalog", CapesCatalog::applyFromPoll);
        // The same key serves both directions: the player's own choice is pushed under "capes",
        // and the "capes" section read back maps each player's UUID to a cape id.
        EpPoll.register(CapesSync.KEY, CapesRuntime::applyFromPoll);
        CapesSync.start();
    }
}
