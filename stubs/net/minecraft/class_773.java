// Stand-in for Minecraft's class_773: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_773 {
    /**
     * Gives null here; the game returns the block's model.
     */
    public class_1087 method_3335(class_2680 state) {
        return null;
    }

    public class_1058 method_3339(class_2680 state) {
        return null;
    }
}
