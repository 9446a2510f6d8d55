package com.rentelin.ep.modules.emote;

import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.EpPoll;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;

/** Emotki graczy: siadanie (wymuszone kucanie, nizsze oczy, poza siedzaca na modelu). */
public final class EmoteModule extends com.rentelin.nametagmod.modules.Module {

    public static final EmoteModule INSTANCE = new EmoteModule();

    private EmoteModule() {}

    @Override public String id()              { return "emote"; }
    @Override public String displayName()     { return "Emotki"; }
    @Override public String description() {
        return "Emotki graczy: /sit - siadanie widoczne dla wszystkich (poza siedzaca na modelu gracza).";
    }
    @Override public String conflictingModId() { return null; }
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    @Override public Rank requiredRank()      { return Rank.ANY; }

    @Override
    public void onClientInit() {
        // /sit is registered even when the module is disabled; sit refuses then.
        ClientCommandRegistrationCallback.EVENT.register((d, r) -> d.register(
                ClientCommandManager.literal("sit").executes(c -> sit(c.getSource()))));
        // Rozlaczenie: wstajemy, cudze emotki z poprzedniego serwera znikaja.
        ClientPlayConnectionEvents.DISCONNECT.register((h, c) -> {
            // Standing up resets the local pose, so the next server does not start with it.
            EmoteState.setSitting(false);
            EmoteRuntime.clear();
        });
        // Poll sections under "emote" are handed to EmoteSync.applyFromPoll.
        EpPoll.register("emote", EmoteSync::applyFromPoll);
        // A failure to start polling is only logged, so the rest of client init still runs.
        try { EmoteSync.startPolling(); } catch (Throwable t) {
            AuditLog.log("[Emote] startPolling: " + t);
        }
    }

    /** /sit przelacza siadanie; bez dostepu do modulu odmawia i zwraca 0. */
    private static int sit(FabricClientCommandSource s) {
        if (!INSTANCE.isEnabled()) {
            s.sendFeedback(class_2561.method_43470("[Emotki] Brak dostepu.").method_27692(class_124.field_1061));
            return 0;
        }
        // Each /sit flips the state; setSitting restarts the blend time only on a real change.
        boolean on = !EmoteState.isSitting();
        EmoteState.setSitting(on);
        s.sendFeedback(class_2561.method_43470(on ? "[Emotki] Siadasz." : "[Emotki] Wstajesz.")
                .method_27692(class_124.field_1080));
        // 1 on success, 0 on refusal, as Brigadier command results.
        return 1;
    }
}
