// Stand-in for Minecraft's class_1041 (window): only the members this mod uses, written from how it calls them.
package net.minecraft;

/**
 * Sizes are fixed fields here; Minecraft's window updates them when it is resized.
 */
public class class_1041 {
    public long handle;
    public int width = 854;
    public int height = 480;
    public int scaledWidth = 427;
    public int scaledHeight = 240;

    public long method_4490() {
        return handle;
    }

    public int method_4480() {
        return width;
    }

    public int method_4507() {
        return height;
    }

    public int method_4486() {
        return scaledWidth;
    }

    public int method_4502() {
        return scaledHeight;
    }
}
