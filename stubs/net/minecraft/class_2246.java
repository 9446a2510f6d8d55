// Stand-in for Minecraft's class_2246: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_2246 {
    public static final class_2248 field_9987 = new class_2248();
    public static final class_2248 field_28888 = new class_2248();

    // A few of the vanilla blocks, each with its block item, as the game's bootstrap registers them.
    static {
        register("bedrock", "Bedrock", field_9987);
        register("deepslate", "Deepslate", field_28888);
        for (String[] b : new String[][] {{"stone", "Stone"}, {"dirt", "Dirt"}, {"glass", "Glass"},
                {"diamond_block", "Block of Diamond"}, {"gold_block", "Block of Gold"}}) {
            register(b[0], b[1], new class_2248());
        }
    }

    private static void register(String path, String name, class_2248 block) {
        block.name = class_2561.method_43470(name);
        block.item = new class_1792();
        class_2378.method_47985(class_7923.field_41175, class_2960.method_60656(path), block);
        class_2378.method_47985(class_7923.field_41178, class_2960.method_60656(path), block.item);
    }
}
