// Stand-in for Minecraft's class_3417: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_3417 {
    public static final class_3414 field_14757 = new class_3414();
    public static final class_3414 field_15217 = new class_3414();
    public static final class_3414 field_15116 = new class_3414();
    public static final class_6880.class_6883<class_3414> field_14622 = new class_6880.class_6883<>(new class_3414());
    public static final class_6880.class_6883<class_3414> field_14793 = new class_6880.class_6883<>(new class_3414());
}
