// Stand-in for Minecraft's class_882: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_882 {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/chicken/temperate_chicken.png");

    public class_2960 method_3892(class_10009 state) {
        return TEXTURE;
    }
}
