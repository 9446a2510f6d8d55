// Stand-in for Minecraft's class_1059: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_1059 extends class_1044 {
    public static final class_2960 field_5275 = class_2960.method_60656("textures/atlas/blocks.png");
}
