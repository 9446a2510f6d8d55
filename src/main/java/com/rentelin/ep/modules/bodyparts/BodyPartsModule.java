package com.rentelin.ep.modules.bodyparts;

import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.EpPoll;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.ModuleToggles;
import com.rentelin.nametagmod.modules.Rank;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

/**
 * Rejestrator modulu Czesci ciala: interakcja, komendy, tick przedmiotow
 * i nozyczek, czyszczenie stanu przy zmianie polaczenia oraz synchronizacja
 * stanu przez EpPoll.
 */
public final class BodyPartsModule extends com.rentelin.nametagmod.modules.Module {
    public static final BodyPartsModule INSTANCE = new BodyPartsModule();
    private BodyPartsModule() {}

    @Override public String id() { return "bodyparts"; }
    @Override public String displayName() { return "Części ciała"; }
    @Override public String description() {
        return "ADMIN nożyczkami odcina graczom części ciała (jak strzyżenie owcy): część znika u "
             + "wszystkich, ofiara nie chodzi/nie trzyma itemów wg utraconych kończyn, głowa daje "
             + "perspektywę trzymanej głowy. Włącz/wyłącz przyciskiem poniżej.";
    }
    @Override public String conflictingModId() { return null; }
    /**
     * The module counts as usable only while permissions are active.
     */
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }

    /** Wymagana ranga: ADMIN. */
    @Override public Rank requiredRank() { return Rank.ADMIN; }

    /** Gracz moze modul wlaczac/wylaczac. */
    @Override public boolean userToggleable() { return true; }

    /** Skuteczny dostep: modul wlaczony + uprawnienia ADMIN + wlaczony przelacznik. */
    public boolean canUse() { return isEnabled() && Permissions.adminAllowed() && ModuleToggles.isOn(id()); }

    @Override public void onClientInit() {
        BodyPartsInteraction.register();
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registry) ->
            BodyPartsCommands.register(dispatcher));
        // Per tick: pilnuj czesci ciala w EQ i nozyczek.
        ClientTickEvents.END_CLIENT_TICK.register(c -> {
            try {
                // Item guarding runs first; if it throws, the scissors tick is skipped for this
                // tick.
                BodyPartItems.tick(c);
                // The catch around both calls stops any throw from reaching the client tick loop.
                BodyPartsScissors.tick(c); // wyjatek nie moze przerwac ticku klienta
            } catch (Throwable ignore) {}
        });
        // Zmiana serwera/swiata: wyczysc stan z poprzedniej sesji i czesci ciala z EQ.
        ClientPlayConnectionEvents.JOIN.register((h, s, cl) -> {
            // The same cleanup runs on join and disconnect, so stale state is gone even if a
            // disconnect event was missed.
            BodyPartsState.clear();
            BodyPartsRuntime.clear();
            BodyPartItems.reset();
            BodyPartsScissors.reset();
        });
        ClientPlayConnectionEvents.DISCONNECT.register((h, cl) -> {
            BodyPartsState.clear();
            BodyPartsRuntime.clear();
            BodyPartItems.reset();
            BodyPartsScissors.reset();
        });
        // Stan czesci przychodzi przez EpPoll niezaleznie od naszej interakcji.
        EpPoll.register("bodyparts", BodyPartsSync::applyFromPoll);
        try {
            // A failure to start polling is only logged; the rest of the module stays registered.
            BodyPartsSync.startPolling();
        } catch (Throwable t) {
            AuditLog.log("[BodyParts] startPolling: " + t);
        }
        AuditLog.log("[BodyParts] modul zainicjowany");
    }
}
