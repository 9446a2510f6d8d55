// Stand-in for Minecraft's class_2818: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_2818 {
    private final class_1937 world;

    public class_2818(class_1937 world) {
        this.world = world;
    }

    public class_2680 method_8320(class_2338 pos) {
        return world.method_8320(pos);
    }
}
