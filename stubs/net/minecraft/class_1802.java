// Stand-in for Minecraft's class_1802: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_1802 {
    /**
     * Apart from the crossbow, all of these are plain class_1792 here, while the game's bow,
     * shears and ender pearl are subclasses.
     */
    public static final class_1792 field_8634 = register("ender_pearl", new class_1792());
    public static final class_1792 field_8575 = register("player_head", new class_1792());
    public static final class_1792 field_8606 = register("bone", new class_1792());
    public static final class_1792 field_8600 = register("stick", new class_1792());
    public static final class_1792 field_27070 = register("spyglass", new class_1792());
    public static final class_1792 field_8557 = register("clock", new class_1792());
    public static final class_1792 field_8102 = register("bow", new class_1792());
    public static final class_1792 field_8399 = register("crossbow", new class_1764());
    public static final class_1792 field_8868 = register("shears", new class_1792());

    private static class_1792 register(String path, class_1792 item) {
        class_2378.method_47985(class_7923.field_41178, class_2960.method_60656(path), item);
        return item;
    }
}
