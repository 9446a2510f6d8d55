package com.rentelin.ep.modules.voice;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.rentelin.ep.modules.voice.screen.VoicePlayerVolumeScreen;
import com.rentelin.ep.modules.voice.screen.VoiceSettingsScreen;
import com.rentelin.nametagmod.Consent;
import com.rentelin.nametagmod.Permissions;

import dev.syriria.SyriRiaCommands;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_642;

/**
 * Komendy klienta /voice:
 *  - /voice, /voice status                    -> stan voicechatu (diagnostyka).
 *  - /voice settings                          -> panel ustawien.
 *  - /voice players                           -> glosnosc poszczegolnych graczy.
 *  - /voice mute NICK [minuty] [powod]        -> globalny mute (MOD); bez minut = bezterminowo.
 *  - /voice unmute NICK                       -> zdjecie globalnego mute (MOD).
 */
public final class VoiceCommands {
    private static final String PREFIX = "[ExtremePlus Voice] ";

    private VoiceCommands() {}

    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommandManager.literal("voice")
            .executes(VoiceCommands::status)
            .then(ClientCommandManager.literal("status").executes(VoiceCommands::status))
            .then(ClientCommandManager.literal("settings")
                .executes(ctx -> open(ctx, new VoiceSettingsScreen(null))))
            .then(ClientCommandManager.literal("players")
                .executes(ctx -> open(ctx, new VoicePlayerVolumeScreen(null))))
            .then(ClientCommandManager.literal("mute")
                .then(ClientCommandManager.argument("nick", StringArgumentType.word())
                    .executes(ctx -> mute(ctx, true, 0, ""))
                    .then(ClientCommandManager.argument("minuty", IntegerArgumentType.integer(0, Integer.MAX_VALUE / 60))
                        .executes(ctx -> mute(ctx, true, IntegerArgumentType.getInteger(ctx, "minuty"), ""))
                        .then(ClientCommandManager.argument("powod", StringArgumentType.greedyString())
                            .executes(ctx -> mute(ctx, true, IntegerArgumentType.getInteger(ctx, "minuty"),
                                StringArgumentType.getString(ctx, "powod")))))))
            .then(ClientCommandManager.literal("unmute")
                .then(ClientCommandManager.argument("nick", StringArgumentType.word())
                    .executes(ctx -> mute(ctx, false, 0, "")))));
    }

    private static int open(CommandContext<FabricClientCommandSource> ctx, class_437 screen) {
        if (!VoiceModule.INSTANCE.isEnabled()) {
            chat(ctx, "Voicechat niedostepny (brak uprawnien).", class_124.field_1061);
            return 0;
        }
        // Ekran otwierany w ticku, po zamknieciu czatu przez wpisana komende.
        SyriRiaCommands.queueOpen(screen);
        return 1;
    }

    private static int mute(CommandContext<FabricClientCommandSource> ctx, boolean add, int minutes, String reason) {
        if (!Permissions.modAllowed()) {
            chat(ctx, "Tylko MOD.", class_124.field_1061);
            return 0;
        }
        VoiceModule.INSTANCE.triggerGlobalMute(StringArgumentType.getString(ctx, "nick"), add, minutes, reason);
        return 1;
    }

    private static int status(CommandContext<FabricClientCommandSource> ctx) {
        VoiceModule vm = VoiceModule.INSTANCE;
        VoiceConfig cfg = VoiceConfig.get();
        class_310 mc = class_310.method_1551();
        String why;
        if (vm.isStarted()) why = "aktywny";
        else if (!vm.isEnabled()) why = "nieaktywny (brak uprawnien)";
        else if (!Consent.given()) why = "nieaktywny (brak zgody)";
        else if (!cfg.enabled) why = "nieaktywny (wylaczony w ustawieniach)";
        else if (!VoiceServerGate.isOnSupportedServer()) {
            class_642 si = mc.method_1558();
            why = "nieaktywny (serwer " + (si == null || mc.field_1687 == null ? "-" : si.field_3761)
                + " nieobslugiwany; obslugiwane: " + String.join(", ", VoiceServerGate.allowlist()) + ")";
        } else why = "uruchamia sie";
        chat(ctx, "Voicechat: " + why, vm.isStarted() ? class_124.field_1060 : class_124.field_1054);

        VoiceClient client = vm.client();
        boolean connected = client != null && client.isConnected();
        chat(ctx, "Relay: " + (connected
            ? "polaczony " + VoiceState.relayEndpoint + " (sesja " + client.getSessionId() + ", zasieg " + client.getRelayMaxRange() + ")"
            : "brak polaczenia"), class_124.field_1068);

        VoiceCapture cap = vm.capture();
        String mic = cap == null || !cap.isMicEnabled() ? "OFF"
            : (cap.isRunning() ? "ON (" + cap.sampleRate() + " Hz)" : "ON (nie dziala)");
        VoicePlayback pb = vm.playback();
        String out = pb == null || pb.currentOutputDevice() == null ? "domyslne" : pb.currentOutputDevice();
        int rangeCap = VoiceState.adminMaxRange > 0 ? VoiceState.adminMaxRange : 128;
        chat(ctx, "Tryb: " + (cfg.mode == VoiceConfig.Mode.PTT ? "PTT" : "ciagly") + " \u00b7 Mikrofon: " + mic
            + " \u00b7 Zasieg: " + cfg.effectiveHearRange() + " / " + rangeCap
            + " \u00b7 Glosnosc: " + Math.round(cfg.volume * 100) + "% \u00b7 Wyjscie: " + out, class_124.field_1068);

        long nowSec = System.currentTimeMillis() / 1000L;
        String by = VoiceState.myMuteBy;
        long until = VoiceState.myMuteUntilEpoch;
        String mute = by != null && !by.isEmpty() && (until == 0 || until > nowSec)
            ? "wyciszony przez " + by + (until == 0 ? " bezterminowo" : " jeszcze " + (until - nowSec) + "s")
            : "nie";
        chat(ctx, "Mowienie: " + (VoiceState.canSpeak ? "dozwolone" : "wylaczone") + " \u00b7 Wyciszenie: " + mute
            + " \u00b7 Mowiacy teraz: " + VoiceState.speakingView().size(), class_124.field_1068);

        // Swiezy stan z voice.php w tle, tylko przy dzialajacym voice (poza nim serwer glosu nie jest pytany).
        if (vm.isStarted() && client != null) {
            FabricClientCommandSource src = ctx.getSource();
            Thread t = new Thread(() -> {
                VoiceClient.VoicePhpResp r = client.publicFetch();
                String line = r == null ? "voice.php: nieosiagalne"
                    : "voice.php: OK (voice: " + (r.voice ? "tak" : "nie") + ", mowienie: "
                        + (VoiceState.canSpeak ? "tak" : "nie") + ", limit zasiegu: " + r.maxRange + ")";
                class_124 col = r == null ? class_124.field_1061 : class_124.field_1068;
                mc.execute(() -> src.sendFeedback(class_2561.method_43470(PREFIX + line).method_27692(col)));
            }, "EP-VoiceStatus");
            t.setDaemon(true);
            t.start();
        }
        return 1;
    }

    private static void chat(CommandContext<FabricClientCommandSource> ctx, String msg, class_124 c) {
        ctx.getSource().sendFeedback(class_2561.method_43470(PREFIX + msg).method_27692(c));
    }
}
