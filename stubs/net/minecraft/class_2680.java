// Stand-in for Minecraft's class_2680: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    /**
     * Never air, even for an empty world.
     */
    public boolean method_26215() {
        return false;
    }

    public boolean method_51366() {
        return false;
    }
}
