// Stand-in for Minecraft's class_746: only the members this mod uses, written from how it calls them.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public final class_634 field_3944;

    public class_746(class_638 world, GameProfile profile, class_634 networkHandler) {
        super(world, profile);
        this.field_3944 = networkHandler;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        super.method_7353(message, overlay);
        class_310 client = class_310.method_1551();
        if (overlay) standin.Game.print("[actionbar] " + message.getString());
        else if (client.field_1705 != null) client.field_1705.method_1743().method_1812(message);
    }

    /**
     * Empties the whole slot even when entireStack is false, where the game drops one item.
     */
    public boolean method_7290(boolean entireStack) {
        int slot = inventory.method_67532();
        if (inventory.method_5438(slot).method_7960()) return false;
        inventory.method_5447(slot, class_1799.field_8037);
        return true;
    }
}
