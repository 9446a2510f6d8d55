// Stand-in for Minecraft's class_2246: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_9987 = new class_2248();
    public static final class_2248 field_28888 = new class_2248();
}
