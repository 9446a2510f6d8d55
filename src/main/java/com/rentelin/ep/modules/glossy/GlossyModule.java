/*
 * Declares the Glossy highlight as a singleton module that requires the MOD rank and hands its
 * permission check to Permissions.modAllowed. GlossyCommands reads INSTANCE to decide whether a
 * command may run and to choose its refusal message. onClientInit registers a command callback, so
 * the /glossy and /glossyall trees are added each time that event fires.
 */
package com.rentelin.ep.modules.glossy;

import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;

/**
 * "Glossy" -- local player highlight for MOD rank.
 *
 * Commands in {@link GlossyCommands}; targets in {@link GlossyState}.
 * Conflicts with a separately installed "glossy" mod.
 */
public final class GlossyModule extends com.rentelin.nametagmod.modules.Module {

    /**
     * The private constructor below leaves this as the only instance, and it is what
     * GlossyCommands checks.
     */
    public static final GlossyModule INSTANCE = new GlossyModule();

    private GlossyModule() {}

    @Override
    public String id() {
        return "glossy";
    }

    @Override
    public String displayName() {
        return "Glossy";
    }

    @Override
    public String description() {
        return "Lokalne pod\u015bwietlenie (outline) graczy. Komendy: /glossy [nick], /glossyall [N].";
    }

    @Override
    public String conflictingModId() {
        return "glossy";
    }

    @Override
    protected boolean permissionsOk() {
        return Permissions.modAllowed();
    }

    @Override
    public Rank requiredRank() {
        return Rank.MOD;
    }

    @Override
    public void onClientInit() {
        // Rejestracja komend klienta.
        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess) -> GlossyCommands.register(dispatcher));
    }
}
