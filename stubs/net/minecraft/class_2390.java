// Stand-in for Minecraft's class_2390: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_2390 implements class_2394 {
    private final int color;
    private final float scale;

    public class_2390(int color, float scale) {
        this.color = color;
        this.scale = scale;
    }
}
