// Stand-in for Minecraft's class_7532: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_7532 {
    public static void method_44445(class_332 context, class_2960 texture, int x, int y, int size,
                                    boolean hatVisible, boolean upsideDown, int color) {
    }

    public static void method_52722(class_332 context, class_8685 textures, int x, int y, int size) {
    }
}
