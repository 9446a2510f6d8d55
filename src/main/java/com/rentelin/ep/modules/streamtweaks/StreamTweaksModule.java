/*
 * Registers one shared module object whose onClientInit wires up four things: the per-tick
 * boundary drawing, the nick check consulted by OverheadGate, polled streamer data applied through
 * EpPoll, and a listener for game messages. The menu button opens the options screen on top of
 * whatever screen is current. The screen and the hide and boundary code query canHide or isEnabled
 * on INSTANCE. A non-overlay server message mentioning vanish being switched on turns off the
 * boundary setting and saves the config.
 */
package com.rentelin.ep.modules.streamtweaks;

import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.EpPoll;
import com.rentelin.nametagmod.OverheadGate;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

import dev.syriria.SyriRiaConfig;

import java.util.Locale;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Moduł „Stream Tweaks”: okno „Opcje streamera” (ukryj bedrock, blokada F3,
 * ukrywanie pobliskich graczy z zasięgiem, GRANICA i komunikaty wejścia/wyjścia).
 *
 * Komunikat serwera o włączeniu vanisha automatycznie wyłącza GRANICĘ.
 */
public final class StreamTweaksModule extends com.rentelin.nametagmod.modules.Module {

    /**
     * Only instance, since the constructor is private; other stream-tweaks code reads state
     * through it.
     */
    public static final StreamTweaksModule INSTANCE = new StreamTweaksModule();

    private StreamTweaksModule() {}

    @Override public String id() { return "streamtweaks"; }

    @Override public String displayName() { return "Stream Tweaks"; }

    @Override public String description() {
        return "Usprawnienia dla streamerów (okno Opcje streamera): ukryj bedrock, blokada F3, "
                + "ukrywanie pobliskich graczy na własnym widoku (z zasięgiem) oraz GRANICA - "
                + "okrąg zasięgu z particli widoczny dla innych + komunikat po wejściu/wyjściu ze strefy.";
    }

    @Override public String conflictingModId() { return null; }

    /** Moduł działa tylko przy aktywnych uprawnieniach. */
    @Override protected boolean permissionsOk() {
        return Permissions.isActive();
    }

    /** Ukrywanie graczy: tylko streamer/admin przy włączonym module. */
    public boolean canHide() {
        // Hiding needs the module to be enabled and the player to be a streamer or to hold admin
        // permission.
        return isEnabled() && (Permissions.streamer || Permissions.adminAllowed());
    }

    @Override public Rank requiredRank() {
        return Rank.ANY;
    }

    @Override public OMenuButton oMenuButton() {
        return new OMenuButton("Opcje streamera", () -> {
            class_310 mc = class_310.method_1551();
            // Passes the current screen (field_1755) as the parent, so closing the options screen
            // returns to it.
            mc.method_1507(new StreamTweaksScreen(mc.field_1755));
        });
    }

    @Override public void onClientInit() {
        StreamTweaksBoundary.register();
        // „Ukryj też nicki” — nicki ukrytych graczy chowane przez OverheadGate
        OverheadGate.register(StreamTweaksHide::shouldHideNick);
        // synchronizacja danych streamerów przez EpPoll
        EpPoll.register("streamtweaks", StreamTweaksSync::applyFromPoll);
        // Catches Throwable so that a failure to start polling is only logged, and the message
        // listener and the final log line are still registered.
        try { StreamTweaksSync.startPolling(); } catch (Throwable t) {
            AuditLog.log("[StreamTweaks] startPolling: " + t);
        }
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Overlay (action-bar) messages are ignored; only regular game messages are checked.
            if (!overlay) onServerMessage(message);
        });
        AuditLog.log("[StreamTweaks] modul zainicjowany");
    }

    private void onServerMessage(class_2561 message) {
        if (message == null) return;
        String s = message.getString();
        if (s == null) return;
        // Lowercasing with Locale.ROOT keeps matching independent of the user's locale. Both the
        // diacritic and the ASCII stems are accepted, so "Vanish WŁĄCZONY" and "vanish wlaczony"
        // both match.
        String lower = s.toLowerCase(Locale.ROOT);
        boolean vanishOn = lower.contains("vanish")
                && (lower.contains("włączon") || lower.contains("wlaczon"));
        if (!vanishOn) return;
        SyriRiaConfig cfg = SyriRiaConfig.get();
        // Only writes and logs when the flag actually changes, so repeated vanish messages do not
        // re-save the config.
        if (cfg.hideBoundary) {
            cfg.hideBoundary = false;
            cfg.save();
            AuditLog.log("[StreamTweaks] vanish ON -> GRANICA auto-wylaczona");
        }
    }
}
