// Stand-in for Minecraft's class_5605: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_5605 {
    final float grow;

    public class_5605(float grow) {
        this.grow = grow;
    }
}
