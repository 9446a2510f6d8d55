// Stand-in for Minecraft's class_4543: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_4543 {
    private final long field_20641;

    public class_4543(long seed) {
        this.field_20641 = seed;
    }
}
