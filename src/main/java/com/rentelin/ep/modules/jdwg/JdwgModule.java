package com.rentelin.ep.modules.jdwg;

import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.ModuleToggles;
import com.rentelin.nametagmod.modules.Rank;

/**
 * J.D.W.G.: magiczna perla; trafienie w glowe gracza przenosi do pokoju
 * z oknem pokazujacym jego widok (POV).
 */
public final class JdwgModule extends com.rentelin.nametagmod.modules.Module {

    public static final JdwgModule INSTANCE = new JdwgModule();

    private JdwgModule() {}

    @Override public String id() { return "jdwg"; }
    @Override public String displayName() { return "J.D.W.G."; }
    @Override public String description() {
        return "ADMIN: magiczna perla - trafienie w glowe gracza przenosi do pokoju, "
             + "w ktorego oknie widac to, co widzi trafiony gracz.";
    }
    @Override public String conflictingModId() { return null; }
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    @Override public Rank requiredRank() { return Rank.ADMIN; }
    @Override public boolean userToggleable() { return true; }

    /** Skuteczny dostep: modul wlaczony + uprawnienia ADMIN + wlaczony przelacznik. */
    public boolean canUse() { return isEnabled() && Permissions.adminAllowed() && ModuleToggles.isOn(id()); }

    @Override public void onClientInit() {
    }
}
