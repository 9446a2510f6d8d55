// Stand-in for Fabric API's ClientCommandInternals: the client command dispatcher and running a typed command through it.
package net.fabricmc.fabric.impl.command.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class ClientCommandInternals {
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandInternals() {}

    public static void setActiveDispatcher(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        activeDispatcher = dispatcher;
    }

    public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        return activeDispatcher;
    }

    // Runs a typed command (without the slash) if its first word is a client command; false leaves it for the server.
    public static boolean executeCommand(String command) {
        if (activeDispatcher == null) return false;
        String first = command.split(" ", 2)[0];
        if (activeDispatcher.getRoot().getChild(first) == null) return false;
        class_310 client = class_310.method_1551();
        FabricClientCommandSource source = new FabricClientCommandSource() {
            @Override
            public void sendFeedback(class_2561 message) {
                client.field_1705.method_1743().method_1812(message);
            }

            @Override
            public class_310 getClient() {
                return client;
            }
        };
        try {
            activeDispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFeedback(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1061));
        }
        return true;
    }
}
