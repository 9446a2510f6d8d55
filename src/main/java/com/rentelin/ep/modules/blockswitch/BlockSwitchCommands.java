/*
 * Client command /blockswitch. With no argument it lists the replacements held in
 * BlockSwitchState. With text it parses one change (clear all, remove one block, or map one block
 * to another) into a single JSON object. A one-thread executor then posts that object through
 * BlockSwitchSync.send, and the result is reported on the client thread. Listing reads only local
 * state, while a change needs the module enabled and admin rights.
 */
package com.rentelin.ep.modules.blockswitch;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.rentelin.nametagmod.Permissions;

import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2248;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * /blockswitch - lista zamian; /blockswitch &lt;blok&gt; &lt;zamiennik&gt; - zamiana; /blockswitch &lt;blok&gt; - usuniecie;
 * /blockswitch clear - wszystkie. Zmiany tylko ADMIN, dla wszystkich graczy z modem.
 */
public final class BlockSwitchCommands {
    // Jeden watek: zmiany ida do backendu w kolejnosci wpisania.
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EP-BlockSwitch");
        // Daemon, so a send still queued or waiting on HTTP does not keep the game process alive
        // at exit.
        t.setDaemon(true);
        return t;
    });

    private BlockSwitchCommands() {}

    public static void register(CommandDispatcher<FabricClientCommandSource> d) {
        // The greedy string takes the rest of the line as one argument, which change() splits
        // itself.
        d.register(literal("blockswitch")
                .executes(ctx -> list(ctx.getSource()))
                .then(argument("args", StringArgumentType.greedyString())
                        .executes(ctx -> change(ctx.getSource(), StringArgumentType.getString(ctx, "args")))));
    }

    private static int list(FabricClientCommandSource src) {
        Map<class_2248, class_2248> now = BlockSwitchState.blocks();
        if (now.isEmpty()) { say(src, "Brak zamian.", class_124.field_1080); return 1; }
        StringJoiner j = new StringJoiner(", ");
        now.forEach((from, to) -> j.add(BlockSwitchSync.id(from) + " → " + BlockSwitchSync.id(to)));
        say(src, "Zamiany (" + now.size() + "): " + j, class_124.field_1068);
        return 1;
    }

    private static int change(FabricClientCommandSource src, String args) {
        if (!BlockSwitchModule.INSTANCE.isEnabled()) { say(src, "Brak połączenia z serwerem uprawnień.", class_124.field_1061); return 0; }
        if (!Permissions.adminAllowed()) { say(src, "Zamiany ustawia tylko ADMIN.", class_124.field_1061); return 0; }
        // Trim, then split on runs of whitespace: "  stone   gold_block " gives
        // ["stone","gold_block"]; any third word is ignored.
        String[] words = args.trim().split("\\s+");
        JsonObject change = new JsonObject(); // tylko ta jedna zmiana: {"clear":true}, {"from":..} albo {"from":..,"to":..}
        String done;
        // Only a lone "clear" clears all; "clear stone" goes to the else branch and treats "clear"
        // as a block id.
        if (words.length == 1 && words[0].equalsIgnoreCase("clear")) {
            change.addProperty("clear", true);
            done = "Usunięto wszystkie zamiany.";
        } else {
            class_2248 from = BlockSwitchSync.block(words[0]);
            if (from == null) { say(src, "Nieznany blok: " + words[0], class_124.field_1061); return 0; }
            change.addProperty("from", BlockSwitchSync.id(from));
            if (words.length == 1) {
                // Checked against the local polled copy, so a mapping not yet received here is
                // reported as missing.
                if (!BlockSwitchState.blocks().containsKey(from)) { say(src, "Blok " + words[0] + " nie ma zamiany.", class_124.field_1054); return 0; }
                done = "Usunięto zamianę " + BlockSwitchSync.id(from) + ".";
            } else {
                class_2248 to = BlockSwitchSync.block(words[1]);
                // Reference comparison is enough because block() returns the registry instance; a
                // block mapped to itself is rejected.
                if (to == null || to == from) { say(src, "Nieznany albo ten sam blok: " + words[1], class_124.field_1061); return 0; }
                change.addProperty("to", BlockSwitchSync.id(to));
                done = "Zamiana: " + BlockSwitchSync.id(from) + " → " + BlockSwitchSync.id(to) + " (u wszystkich za ~3s).";
            }
        }
        SENDER.execute(() -> {
            int code = BlockSwitchSync.send(change);
            // send returns -1 on any exception, shown as no connection; otherwise the HTTP status
            // is shown.
            class_310.method_1551().execute(() -> say(src, code == 200 ? done : "Nie zapisano (" + (code < 0 ? "brak połączenia" : "HTTP " + code) + ").",
                    code == 200 ? class_124.field_1060 : class_124.field_1061));
        });
        // Returns 1 once the change is queued; success or failure arrives later as a chat message.
        return 1;
    }

    private static void say(FabricClientCommandSource src, String msg, class_124 color) {
        src.sendFeedback(class_2561.method_43470("[BlockSwitch] " + msg).method_27692(color));
    }
}
