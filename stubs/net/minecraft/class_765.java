// Stand-in for Minecraft's class_765: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_765 {
    public static int method_23687(int block, int sky) {
        return block << 4 | sky << 20;
    }
}
