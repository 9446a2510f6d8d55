// Stand-in for Minecraft's class_6367 (an off-screen render target of a given size): only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_6367 extends class_276 {
    public class_6367(String label, int width, int height, boolean useDepth) {
        super(label, useDepth);
        this.field_1482 = width;
        this.field_1481 = height;
    }
}
