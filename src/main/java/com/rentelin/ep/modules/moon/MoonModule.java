package com.rentelin.ep.modules.moon;

import com.rentelin.nametagmod.EpPoll;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;

/**
 * Globalny event "Ksiezyc": komendy /moon (face, start, stop, off, effect),
 * stan eventu synchronizowany przez EpPoll pod kluczem "moon".
 */
public final class MoonModule extends com.rentelin.nametagmod.modules.Module {

    public static final MoonModule INSTANCE = new MoonModule();

    private MoonModule() {}

    @Override public String id()              { return "moon"; }
    @Override public String displayName()     { return "Ksiezyc"; }
    @Override public String description() {
        return "Globalny event admina: /moon face (straszny ksiezyc + twarze), /moon start (noc + bezokie moby), /moon effect (particle + HUD). Broadcast: widza wszyscy.";
    }
    @Override public String conflictingModId() { return null; }
    /** Modul dziala tylko przy aktywnych uprawnieniach. */
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    /** Globalny event - bez bramki rang. */
    @Override public Rank requiredRank()      { return Rank.ANY; }

    @Override
    public void onClientInit() {
        // Commands, particles and the effect tick are registered once at client init. Poll data
        // under key "moon" goes to MoonSync.applyFromPoll.
        ClientCommandRegistrationCallback.EVENT.register((d, r) -> MoonCommands.register(d));
        MoonParticles.register();
        MoonEffects.registerTick();
        // Stan eventu z pollingu pod kluczem "moon".
        EpPoll.register("moon", MoonSync::applyFromPoll);
        // Any Throwable from startPolling is dropped without logging, so client init still
        // completes.
        try { MoonSync.startPolling(); } catch (Throwable ignored) {}
    }
}
