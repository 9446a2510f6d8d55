// Stand-in for Minecraft's class_963: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_963 {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/villager/villager.png");

    public class_2960 method_4151(class_10080 state) {
        return TEXTURE;
    }
}
