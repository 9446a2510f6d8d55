// Stand-in for Minecraft's class_941: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_941 {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/sheep/sheep.png");

    public class_2960 method_4106(class_10063 state) {
        return TEXTURE;
    }
}
