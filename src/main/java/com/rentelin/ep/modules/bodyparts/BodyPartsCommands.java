/*
 * Registers the client-side "bodyparts" command tree. Each handler first checks admin permission
 * and replies with a refusal returning 0 if that fails. Otherwise it changes local state, calls
 * BodyPartsSync.poke so the change is sent out, and reports the outcome in chat.
 */
package com.rentelin.ep.modules.bodyparts;

import com.rentelin.nametagmod.Permissions;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2561;

/**
 * Komendy ADMINA modulu Czesci ciala:
 *  - /bodyparts reset              -> zresetuj czesci WSZYSTKIM.
 *  - /bodyparts reset <nick>       -> zresetuj tylko tego gracza.
 *  - /bodyparts scissors <kod>     -> daj Nożyczki tnące.
 */
public final class BodyPartsCommands {
    private BodyPartsCommands() {}

    public static void register(CommandDispatcher<FabricClientCommandSource> d) {
        // The reset literal runs on its own for everyone, and with a nick argument for one player.
        // Scissors only runs when a code argument is given.
        d.register(ClientCommandManager.literal("bodyparts")
            .then(ClientCommandManager.literal("reset")
                .executes(ctx -> {
                    // Returning 0 marks the command as failed. The admin check is repeated in
                    // every executes because each branch is a separate handler.
                    if (!Permissions.adminAllowed()) { chat(ctx, "Tylko ADMIN.", class_124.field_1061); return 0; }
                    // resetAll returns how many targets were cleared, which the message reports.
                    // The order is: clear state, remove parts from the local inventory, then poke
                    // sync.
                    int n = BodyPartsState.resetAll();
                    BodyPartItems.reset(); // usun czesci ciala z EQ
                    BodyPartsSync.poke(); // wyslij zmiane stanu
                    chat(ctx, "Zresetowano części ciała (" + n + " celów). Znikną u wszystkich za ~3s.", class_124.field_1060);
                    return 1;
                })
                .then(ClientCommandManager.argument("nick", StringArgumentType.word())
                    .executes(ctx -> {
                        if (!Permissions.adminAllowed()) { chat(ctx, "Tylko ADMIN.", class_124.field_1061); return 0; }
                        String nick = StringArgumentType.getString(ctx, "nick");
                        // removeByNick tells whether that nick had cut parts. Only the message
                        // text and colour depend on it; the command still returns 1.
                        boolean removed = BodyPartsState.removeByNick(nick);
                        BodyPartsSync.poke();
                        chat(ctx, removed ? "Zresetowano: " + nick : "Nie cięto: " + nick,
                            removed ? class_124.field_1060 : class_124.field_1080);
                        return 1;
                    })))
            .then(ClientCommandManager.literal("scissors")
                .then(ClientCommandManager.argument("kod", StringArgumentType.word())
                    .executes(ctx -> {
                        if (!Permissions.adminAllowed()) { chat(ctx, "Tylko ADMIN.", class_124.field_1061); return 0; }
                        String kod = StringArgumentType.getString(ctx, "kod");
                        // When give returns false, the reply is the full-inventory message in red.
                        boolean ok = BodyPartsScissors.give(kod);
                        chat(ctx, ok ? "Dostałeś Nożyczki tnące (kod: " + kod + "). Wyrzuć/daj je komu chcesz - kto je trzyma, ten tnie."
                                                : "EQ pełne.", ok ? class_124.field_1060 : class_124.field_1061);
                        return 1;
                    }))));
    }

    /**
     * Every reply gets the module prefix, and the whole line takes the given colour.
     */
    private static void chat(CommandContext<FabricClientCommandSource> ctx, String msg, class_124 c) {
        ctx.getSource().sendFeedback(class_2561.method_43470("[Części ciała] " + msg).method_27692(c));
    }
}
