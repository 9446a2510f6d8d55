// Stand-in for Minecraft's class_1657: only the members this mod uses, written from how it calls them.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;

public class class_1657 extends class_1309 {
    protected final class_1937 world;
    protected final GameProfile profile;
    protected final class_1661 inventory = new class_1661();
    public final List<class_2561> messages = new ArrayList<>();

    public class_1657(class_1937 world, GameProfile profile) {
        this.world = world;
        this.profile = profile;
        if (profile != null && profile.getId() != null) this.uuid = profile.getId();
    }

    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile == null ? "" : profile.getName());
    }

    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.method_7391();
    }

    /**
     * Only appends to messages and ignores overlay, while the game shows the text in chat or above
     * the hotbar.
     */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
    }
}
