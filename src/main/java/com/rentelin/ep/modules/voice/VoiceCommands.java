package com.rentelin.ep.modules.voice;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

/** Komendy klienta /voice. */
public final class VoiceCommands {
    private VoiceCommands() {}

    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {}
}
