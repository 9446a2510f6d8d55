// Stand-in for Minecraft's class_932: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_932 {
    private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/pig/temperate_pig.png");

    /**
     * Always the temperate texture, unlike the game, which picks it from the pig's variant.
     */
    public class_2960 method_4087(class_10053 state) {
        return TEXTURE;
    }
}
