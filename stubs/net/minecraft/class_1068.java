// Stand-in for Minecraft's class_1068: only the members this mod uses, written from how it calls them.
package net.minecraft;

import java.util.UUID;

public class class_1068 {
    /**
     * Always Steve here; Minecraft picks one of several default skins from the UUID.
     */
    public static class_8685 method_4648(UUID uuid) {
        return new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"),
                null, null, null, class_8685.class_7920.field_41123, true);
    }
}
