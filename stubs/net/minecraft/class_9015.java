// Stand-in for Minecraft's class_9015: only the members this mod uses, written from how it calls them.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public interface class_9015 {
    String method_5820();

    static class_9015 method_55420(GameProfile profile) {
        String name = profile.getName();
        return () -> name;
    }
}
