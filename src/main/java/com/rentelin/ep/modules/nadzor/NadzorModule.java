package com.rentelin.ep.modules.nadzor;

import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

/**
 * Nadzor administracji. Zgode na warunki nadzoru pilnuje {@code NadzorConsent}
 * (wolany co tick z NametagModClient).
 */
public final class NadzorModule extends com.rentelin.nametagmod.modules.Module {

    /**
     * The single shared instance of the module.
     */
    public static final NadzorModule INSTANCE = new NadzorModule();

    private NadzorModule() {}

    @Override public String id() { return "nadzor"; }
    @Override public String displayName() { return "Nadz\u00f3r"; }
    @Override public String description() {
        return "Nadz\u00f3r administracji: gracz obj\u0119ty nadzorem musi zaakceptowa\u0107 jego warunki, "
                + "zanim zagra dalej.";
    }
    @Override public String conflictingModId() { return null; }
    /** Modul dziala tylko przy aktywnych uprawnieniach. */
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    /**
     * Open to every rank; availability depends only on permissionsOk().
     */
    @Override public Rank requiredRank() { return Rank.ANY; }
    /**
     * Nothing to set up; the consent check runs from outside this class.
     */
    @Override public void onClientInit() {}
}
