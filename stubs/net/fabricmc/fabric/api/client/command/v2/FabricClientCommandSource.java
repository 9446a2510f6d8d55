// Stand-in for the Fabric API and loader's FabricClientCommandSource: only the members this mod uses, written from how it calls them.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public interface FabricClientCommandSource extends class_2172 {
    void sendFeedback(class_2561 message);

    class_310 getClient();
}
