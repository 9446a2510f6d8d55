// Stand-in for Minecraft's class_2398: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_2398 {
    public static final class_2400 field_11214 = new class_2400();
}
