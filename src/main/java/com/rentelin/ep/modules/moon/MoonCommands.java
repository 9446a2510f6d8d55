/*
 * Defines the client-side /moon command tree and turns each subcommand into writes on MoonState's
 * desired fields. Every handler first passes through gate, which requires
 * Permissions.adminAllowed(). On refusal the handler reports this to the sender and returns 0.
 * Otherwise it sets MoonState.engaged, changes the desired fields, sends a confirmation and
 * returns 1. The handlers only record what is requested; none of them applies the event directly.
 */
package com.rentelin.ep.modules.moon;

import com.rentelin.nametagmod.Permissions;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;

public final class MoonCommands {
    private MoonCommands() {}

    /**
     * Bare /moon face and bare /moon effect act like their on forms. Under effect, a nick of on or
     * off is taken by the literal branches rather than the nick argument, because Brigadier
     * prefers a matching literal child. StringArgumentType.word() accepts a single word without
     * spaces.
     */
    public static void register(CommandDispatcher<FabricClientCommandSource> d) {
        d.register(ClientCommandManager.literal("moon")
                .then(ClientCommandManager.literal("face")
                        .executes(c -> MoonCommands.face(c.getSource(), true))
                        .then(ClientCommandManager.literal("on")
                                .executes(c -> MoonCommands.face(c.getSource(), true)))
                        .then(ClientCommandManager.literal("off")
                                .executes(c -> MoonCommands.face(c.getSource(), false))))
                .then(ClientCommandManager.literal("start")
                        .executes(c -> MoonCommands.start(c.getSource())))
                .then(ClientCommandManager.literal("stop")
                        .executes(c -> MoonCommands.stop(c.getSource())))
                .then(ClientCommandManager.literal("off")
                        .executes(c -> MoonCommands.off(c.getSource())))
                .then(ClientCommandManager.literal("effect")
                        .executes(c -> MoonCommands.effect(c.getSource(), true, ""))
                        .then(ClientCommandManager.literal("on")
                                .executes(c -> MoonCommands.effect(c.getSource(), true, "")))
                        .then(ClientCommandManager.literal("off")
                                .executes(c -> MoonCommands.effect(c.getSource(), false, "")))
                        .then(ClientCommandManager.argument("nick", StringArgumentType.word())
                                .executes(c -> MoonCommands.effect(c.getSource(), true,
                                        StringArgumentType.getString(c, "nick"))))));
    }

    /**
     * Shared permission check. Every handler calls it before touching MoonState, so a refused
     * command changes nothing, not even engaged.
     */
    private static boolean gate(FabricClientCommandSource s) {
        if (!Permissions.adminAllowed()) {
            msg(s, "\u00a7c[MOON] Brak uprawnien (event globalny = tylko ADMIN).");
            return false;
        }
        return true;
    }

    private static int face(FabricClientCommandSource s, boolean on) {
        if (!gate(s)) return 0;
        // engaged is set on every successful path, including off, before the desired fields
        // change.
        MoonState.engaged = true;
        MoonState.desiredPlayerFace = on;
        msg(s, "\u00a7e[MOON] Straszna twarz na graczach: " + (on ? "\u00a7aON" : "\u00a77OFF") + " \u00a77(broadcast: widza WSZYSCY, ~2s).");
        return 1;
    }

    /** /moon start = scary-moon ramp: desired warp phase 1 (night). */
    private static int start(FabricClientCommandSource s) {
        if (!gate(s)) return 0;
        MoonState.engaged = true;
        MoonState.desiredWarpPhase = 1;
        msg(s, "\u00a7e[MOON] Start: straszny KSIEZYC + NOC + bezokie moby (u WSZYSTKICH, ~2s). \u00a77/moon stop -> swit, /moon off -> koniec.");
        return 1;
    }

    /** /moon effect [nick] = "Moon Woke Up" effect for everyone, or only for the given nick. */
    private static int effect(FabricClientCommandSource s, boolean on, String nick) {
        if (!gate(s)) return 0;
        MoonState.engaged = true;
        MoonState.desiredEffect = on;
        // A nick is stored only when turning on; off always clears it to "". For example, /moon
        // effect abc gives desiredEffect true and desiredEffectNick "abc", while a later /moon
        // effect off resets the nick so the next on targets everyone.
        MoonState.desiredEffectNick = (on && nick != null) ? nick : "";
        // An empty nick, as from bare /moon effect or /moon effect on, is reported as going to
        // everyone.
        String who = (on && nick != null && !nick.isEmpty()) ? "gracz " + nick : "WSZYSCY";
        msg(s, "\u00a7e[MOON] Efekt (szare particle + 'Moon Woke Up'): " + (on ? "\u00a7aON" : "\u00a77OFF") + " \u00a77-> " + who + " (broadcast).");
        return 1;
    }

    /** /moon stop = desired warp phase 2 (accelerate to morning). */
    private static int stop(FabricClientCommandSource s) {
        if (!gate(s)) return 0;
        MoonState.engaged = true;
        // Phase 2 is the morning phase; start writes 1 (night), and off returns to 0 through
        // resetDesired.
        MoonState.desiredWarpPhase = 2;
        msg(s, "\u00a7e[MOON] Stop \u2013 czas przyspiesza do switu (dayTime 0). \u00a77/moon off -> czas serwera + zdejmij ksiezyc.");
        return 1;
    }

    /** /moon off = reset the whole desired event state. */
    private static int off(FabricClientCommandSource s) {
        if (!gate(s)) return 0;
        MoonState.engaged = true;
        // resetDesired clears face, phase, effect and nick together, so this one command turns off
        // every part requested earlier.
        MoonState.resetDesired();
        msg(s, "\u00a7e[MOON] Off \u2013 czas wraca do serwerowego (przyspieszenie), ksiezyc i caly event OFF u WSZYSTKICH.");
        return 1;
    }

    private static void msg(FabricClientCommandSource s, String t) {
        // Feedback goes only to the local command source, as a text built by
        // class_2561.method_43470 from the string; the § codes in the messages are left in place.
        s.sendFeedback(class_2561.method_43470(t));
    }
}
