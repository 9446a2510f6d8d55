// Stand-in for Minecraft's class_634: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;

public class class_634 {
    private final class_2535 connection;
    public final Map<UUID, class_640> playerList = new LinkedHashMap<>();
    public final List<String> sent = new ArrayList<>();

    public class_634(class_2535 connection) {
        this.connection = connection;
    }

    public class_2535 method_48296() {
        return connection;
    }

    public Collection<class_640> method_2880() {
        return playerList.values();
    }

    public Collection<class_640> method_45732() {
        return playerList.values();
    }

    public class_640 method_2871(UUID uuid) {
        return playerList.get(uuid);
    }

    /**
     * Records and prints the message instead of sending it.
     */
    public void method_45729(String message) {
        sent.add(message);
        standin.Game.print("[server] " + message);
    }

    // As with Fabric API: a client command runs here and never reaches the server.
    public void method_45730(String command) {
        if (ClientCommandInternals.executeCommand(command)) return;
        sent.add("/" + command);
        standin.Game.print("[server] /" + command);
    }
}
