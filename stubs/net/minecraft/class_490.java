// Stand-in for Minecraft's class_490: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_490 extends class_437 {
    private final class_1657 player;

    public class_490(class_1657 player) {
        super(class_2561.method_43470("Crafting"));
        this.player = player;
    }

    /**
     * Draws nothing here; Minecraft renders the entity.
     */
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float scale,
                                   float mouseX, float mouseY, class_1309 entity) {
    }
}
