// Stand-in for Minecraft's class_4608: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_4608 {
    public static final int field_21444 = 10 << 16;
}
