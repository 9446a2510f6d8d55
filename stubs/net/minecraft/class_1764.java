// Stand-in for Minecraft's class_1764: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_1764 extends class_1792 {
    /**
     * Always false here, while Minecraft's crossbow reports whether charged projectiles are
     * stored.
     */
    public static boolean method_7781(class_1799 stack) {
        return false;
    }
}
