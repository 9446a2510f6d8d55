/*
 * Registers two client commands that change GlossyState: /glossy clears everything or toggles one
 * name in the highlight set, and /glossyall sets the radius used to highlight nearby players. Each
 * executor first calls gate. If the module is not enabled, gate explains why and the executor
 * returns 0. Otherwise the executor changes the state, reports the result through feedback and
 * returns 1. Nick arguments are completed from the client's tab list through ONLINE_PLAYERS.
 */
package com.rentelin.ep.modules.glossy;

import com.rentelin.nametagmod.Permissions;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

/**
 * Client commands of the local "Glossy" player highlight. Usable individually
 * or by radius.
 *
 * <pre>
 *   /glossy [nick]       — toggle a player on/off (no nick = clear all + radius)
 *   /glossyall [N]       — highlight every player within N blocks (0 = off)
 * </pre>
 *
 * Gated by {@link GlossyModule}.
 */
public final class GlossyCommands {

    private GlossyCommands() {}

    /**
     * Called from GlossyModule's client command registration callback. Each literal gets an
     * executor with no argument and one with an argument.
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommandManager.literal("glossy")
                // /glossy -> wyczysc wszystkich i wylacz promien
                .executes(ctx -> {
                    if (!gate(ctx.getSource())) return 0;
                    // The count is read before clear so the message reports how many names were
                    // dropped; clear also resets the radius to 0.
                    int cleared = GlossyState.size();
                    GlossyState.clear();
                    feedback(ctx.getSource(),
                            "[Extreme Plus] Glossy: wyczyszczono " + cleared + " graczy i promien.", net.minecraft.class_124.field_1080);
                    return 1;
                })
                .then(ClientCommandManager.argument("nick", StringArgumentType.word())
                        .suggests(ONLINE_PLAYERS)
                        .executes(ctx -> {
                            if (!gate(ctx.getSource())) return 0;
                            String nick = StringArgumentType.getString(ctx, "nick");
                            // GlossyState lower-cases every name, so case doesn't matter for the
                            // toggle: after adding "Steve", running /glossy steve removes the
                            // entry.
                            if (GlossyState.contains(nick)) {
                                GlossyState.remove(nick);
                                feedback(ctx.getSource(),
                                        "[Extreme Plus] Glossy: wylaczono podswietlenie " + nick, net.minecraft.class_124.field_1054);
                            } else {
                                GlossyState.add(nick);
                                feedback(ctx.getSource(),
                                        "[Extreme Plus] Glossy: podswietlono " + nick, net.minecraft.class_124.field_1068);
                            }
                            return 1;
                        })));

        dispatcher.register(ClientCommandManager.literal("glossyall")
                // /glossyall -> 0 (wylacz)
                .executes(ctx -> {
                    if (!gate(ctx.getSource())) return 0;
                    // Plain /glossyall behaves the same as /glossyall 0.
                    GlossyState.setRadius(0);
                    feedback(ctx.getSource(),
                            "[Extreme Plus] Glossy: wylaczono podswietlanie w promieniu.", net.minecraft.class_124.field_1080);
                    return 1;
                })
                .then(ClientCommandManager.argument("zasieg", IntegerArgumentType.integer(0, 1000))
                        .executes(ctx -> {
                            if (!gate(ctx.getSource())) return 0;
                            // Brigadier rejects values outside 0 to 1000 before this runs, so r is
                            // never negative, but 0 can still arrive here, hence the branch below.
                            int r = IntegerArgumentType.getInteger(ctx, "zasieg");
                            GlossyState.setRadius(r);
                            if (r == 0) {
                                feedback(ctx.getSource(),
                                        "[Extreme Plus] Glossy: wylaczono podswietlanie w promieniu.", net.minecraft.class_124.field_1080);
                            } else {
                                feedback(ctx.getSource(),
                                        "[Extreme Plus] Glossy: podswietlam graczy w promieniu " + r + " kratek.", net.minecraft.class_124.field_1068);
                            }
                            return 1;
                        })));
    }

    /** Module must be enabled; otherwise tells the user why the command is unavailable. */
    private static boolean gate(FabricClientCommandSource source) {
        // Checks run in a fixed order (enabled, conflicting separate mod, permissions connection,
        // then rank), so only the first failing reason is reported.
        if (GlossyModule.INSTANCE.isEnabled()) return true;
        if (GlossyModule.INSTANCE.conflict) {
            feedback(source,
                    "[Extreme Plus] Glossy: konflikt - usun osobny mod 'glossy' z folderu mods.", net.minecraft.class_124.field_1061);
        } else if (!Permissions.isActive()) {
            feedback(source,
                    "[Extreme Plus] Glossy: brak polaczenia z serwerem uprawnien.", net.minecraft.class_124.field_1061);
        } else {
            feedback(source, "[Extreme Plus] Glossy: dostepne tylko dla rangi MOD.", net.minecraft.class_124.field_1061);
        }
        return false;
    }

    private static void feedback(FabricClientCommandSource source, String msg, net.minecraft.class_124 color) {
        // Builds a text component from msg, applies the given color constant and sends it back to
        // the command source.
        source.sendFeedback(net.minecraft.class_2561.method_43470(msg).method_27692(color));
    }

    // Podpowiedzi: aktualnie online gracze z listy tab (klient wie kto jest na serwerze).
    private static final SuggestionProvider<FabricClientCommandSource> ONLINE_PLAYERS =
            (ctx, builder) -> {
                net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
                // Before the player or its connection exists, an empty suggestion list is
                // returned.
                if (mc.field_1724 == null || mc.field_1724.field_3944 == null) return builder.buildFuture();
                // Names come from the game profiles of the tab-list entries, and null or empty
                // names are filtered out.
                return net.minecraft.class_2172.method_9264(
                        mc.field_1724.field_3944.method_2880().stream()
                                .map(net.minecraft.class_640::method_2966)
                                .map(com.mojang.authlib.GameProfile::getName)
                                .filter(n -> n != null && !n.isEmpty()),
                        builder);
            };
}
