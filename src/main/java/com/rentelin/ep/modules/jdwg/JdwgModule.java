package com.rentelin.ep.modules.jdwg;

import com.mojang.brigadier.context.CommandContext;
import com.rentelin.nametagmod.AuditLog;
import com.rentelin.nametagmod.Permissions;
import com.rentelin.nametagmod.modules.Rank;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;

/**
 * J.D.W.G.: magiczna perla; trafienie w glowe gracza przenosi do pokoju
 * z oknem pokazujacym jego widok (POV). Komendy ADMINA:
 *  - /jdwg build -> zbuduj pokoj wokol mnie (WorldEdit) i teleport do srodka,
 *  - /jdwg reset -> regeneruj obszar pokoju, zapomnij pokoj/widza, zabierz perle,
 *  - /jdwg pearl -> daj Magiczna Perle.
 */
public final class JdwgModule extends com.rentelin.nametagmod.modules.Module {

    /**
     * The single shared instance; the command handlers check access through it.
     */
    public static final JdwgModule INSTANCE = new JdwgModule();

    private JdwgModule() {}

    @Override public String id() { return "jdwg"; }
    @Override public String displayName() { return "J.D.W.G."; }
    @Override public String description() {
        return "ADMIN: pokój głowy i magiczna perła - trafienie perłą w głowę gracza przenosi do pokoju, "
             + "w którego oknie widać to, co widzi trafiony gracz.";
    }
    @Override public String conflictingModId() { return null; }
    @Override protected boolean permissionsOk() { return Permissions.isActive(); }
    @Override public Rank requiredRank() { return Rank.ADMIN; }

    /** Skuteczny dostep: modul wlaczony + uprawnienia ADMIN. */
    public boolean canUse() { return isEnabled() && Permissions.adminAllowed(); }

    /**
     * Runs once at client init. Config loads before the pearl and the renderer register, and
     * before any tick or command can reach them.
     */
    @Override public void onClientInit() {
        JdwgConfig.load();
        JdwgPearl.register();
        JdwgWorldRenderer.register();
        // The command queue ticks even while the module is disabled. The pearl and the pearl item
        // tick only while it is enabled.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            try {
                JdwgCommandQueue.tick(mc);
                if (isEnabled()) {
                    JdwgPearl.tick(mc);
                    JdwgPearlItem.tick(mc);
                }
            } catch (Throwable ignore) {} // wyjatek nie moze przerwac ticku klienta
        });
        // Every subcommand goes through admin(), so access is checked each time a command runs.
        // Turning the module off later still blocks the commands.
        ClientCommandRegistrationCallback.EVENT.register((d, registry) -> d.register(ClientCommandManager.literal(id())
            .then(ClientCommandManager.literal("build").executes(ctx -> admin(ctx, () -> JdwgRoom.build(ctx.getSource()))))
            .then(ClientCommandManager.literal("reset").executes(ctx -> admin(ctx, () -> JdwgRoom.reset(ctx.getSource()))))
            .then(ClientCommandManager.literal("pearl").executes(ctx -> admin(ctx, () -> {
                JdwgPearlItem.enable();
                say(ctx, "Magiczna Perła w EQ: rzuć w głowę gracza, w pokoju użyj, by wyjść.", class_124.field_1076);
            })))));
        AuditLog.log("[JDWG] modul zainicjowany");
    }

    /**
     * Returns 1 once the action has run and 0 with a notice when access is denied. The action has
     * no result of its own to report.
     */
    private static int admin(CommandContext<FabricClientCommandSource> ctx, Runnable action) {
        if (!INSTANCE.canUse()) { say(ctx, "Tylko ADMIN.", class_124.field_1061); return 0; }
        action.run();
        return 1;
    }

    /**
     * Every message carries the same prefix so this module's feedback can be told apart in chat.
     */
    private static void say(CommandContext<FabricClientCommandSource> ctx, String msg, class_124 color) {
        ctx.getSource().sendFeedback(class_2561.method_43470("[Extreme Plus] JDWG: " + msg).method_27692(color));
    }
}
