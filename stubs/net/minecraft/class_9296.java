// Stand-in for Minecraft's class_9296: only the members this mod uses, written from how it calls them.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_9296 {
    private final GameProfile gameProfile;

    public class_9296(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }
}
