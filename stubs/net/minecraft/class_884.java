// Stand-in for Minecraft's class_884: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_884 {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/cow/temperate_cow.png");

    public class_2960 method_67474(class_10750 state) {
        return TEXTURE;
    }
}
