/*
 * Declares the custom content module: its id, name and description, a requirement of ADMIN rank
 * and active Permissions, and no conflicting mod. onClientInit wires client commands and world
 * rendering of objects, resets synced state on every join and disconnect, hooks the poll section,
 * then starts the background sync thread.
 */
package com.rentelin.ep.modules.customcontent;

import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.EpPoll;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

/**
 * Custom Content: disguise graczy (skora / model GEO / mob), re-skiny itemow,
 * custom itemy i obiekty 3D w swiecie.
 */
public final class CustomContentModule extends com.rentelin.nametagmod.modules.Module {

    public static final CustomContentModule INSTANCE = new CustomContentModule();

    private CustomContentModule() {}

    @Override public String id() { return "customcontent"; }
    @Override public String displayName() { return "Custom Content"; }
    @Override public String description() {
        return "ADMIN wgrywa skory, tekstury i modele 3D (/disguise): przebranie graczy, re-skiny itemow "
             + "i obiekty w swiecie, widoczne dla wszystkich z modem.";
    }
    @Override public String conflictingModId() { return null; }
    /**
     * Delegates entirely to Permissions.isActive().
     */
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    @Override public Rank requiredRank() { return Rank.ADMIN; }

    @Override public void onClientInit() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registry) ->
                DisguiseCommands.register(dispatcher));
        ObjectWorldRenderer.register();
        // Zmiana serwera: cudze tresci i cache renderu z poprzedniej sesji znikaja; moje zostaja.
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> CustomContentSync.reset());
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> CustomContentSync.reset());
        // Tresci innych przychodza sekcja poll.php; moje wysyla watek synchronizacji.
        EpPoll.register(CustomContentSync.KEY, CustomContentSync::applyFromPoll);
        // A failure to start the sync thread is only logged, so the commands and handlers
        // registered above stay in place.
        try {
            CustomContentSync.start();
        } catch (Throwable t) {
            AuditLog.log("[CustomContent] sync start: " + t);
        }
        AuditLog.log("[CustomContent] modul zainicjowany");
    }
}
