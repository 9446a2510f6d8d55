/*
 * Registers the TV module and, on client init, wires its parts together: the world renderer, the
 * editor's key and tick, a fallback tick that lets idle video and audio decoders close, a TvSync
 * reset on join and on disconnect, the poll handler for TvSync's key, and lastly the sync start.
 */
package com.rentelin.ep.modules.tv;

import com.rentelin.nametagmod.EpPoll;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_310;

/** Telewizory: ekrany wideo w swiecie (moje i cudze), dzwiek przy ekranie, edytor ustawiania (G) i PPM na ekranie. */
public final class TvModule extends com.rentelin.nametagmod.modules.Module {

    public static final TvModule INSTANCE = new TvModule();

    private TvModule() {}

    @Override public String id()              { return "tv"; }
    @Override public String displayName()     { return "TV"; }
    @Override public String description() {
        return "Ekrany TV w świecie: wideo z URL, dźwięk zależny od odległości i lokalna głośność każdego TV.";
    }
    @Override public String conflictingModId() { return null; }
    /**
     * Open to any rank and gated only by Permissions.isActive().
     */
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    @Override public Rank requiredRank()      { return Rank.ANY; }

    @Override
    public OMenuButton oMenuButton() {
        // The label is built when the button is created, so it shows the editor state at that
        // moment; the action clears the current screen before toggling.
        return new OMenuButton("TV: edytor " + (TvEditor.isActive() ? "WŁ" : "WYŁ") + " (G: postaw)", () -> {
            class_310.method_1551().method_1507(null);
            TvEditor.toggle();
        });
    }

    @Override
    public void onClientInit() {
        TvWorldRenderer.register();
        TvEditor.register();
        // Renderer zamyka dekodery w frameEnd; gdy nie rysuje zadnej klatki, robi to tick.
        ClientTickEvents.END_CLIENT_TICK.register(c -> { TvVideo.tick(); TvAudio.tick(); });
        // The reset runs both on leaving a server and again on entering one.
        ClientPlayConnectionEvents.JOIN.register((h, s, c) -> TvSync.reset());
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> TvSync.reset());
        EpPoll.register(TvSync.KEY, TvSync::applyFromPoll);
        TvSync.start();
    }
}
