// Stand-in for Minecraft's class_7923: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_7923 {
    public static final class_2378<class_1291> field_41174 = new class_2370<>();
    public static final class_2378<class_1299<?>> field_41177 = new class_2370<>();
    public static final class_2378<class_1792> field_41178 = new class_2370<>();
}
