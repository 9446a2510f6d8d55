// Stand-in for Minecraft's class_7923: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_7923 {
    public static final class_2378<class_1291> field_41174 = new class_2370<>();
    public static final class_2378<class_1299<?>> field_41177 = new class_2370<>();
    public static final class_2378<class_1792> field_41178 = new class_2370<>();
    public static final class_2378<class_2248> field_41175 = new class_2370<>();

    // A few of the vanilla entity types, as the game's bootstrap registers them.
    static {
        // Registers only six entity types, unlike the full game.
        for (String[] t : new String[][] {{"cow", "Cow"}, {"creeper", "Creeper"}, {"pig", "Pig"},
                {"skeleton", "Skeleton"}, {"villager", "Villager"}, {"zombie", "Zombie"}}) {
            class_2378.method_47985(field_41177, class_2960.method_60656(t[0]), new class_1299<>(class_2561.method_43470(t[1])));
        }
        class_2246.field_9987.method_9564(); // and the blocks (class_2246)
    }
}
