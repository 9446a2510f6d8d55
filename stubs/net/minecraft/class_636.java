// Stand-in for Minecraft's class_636: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_636 {
    private class_1934 gameMode = class_1934.field_9215;

    public class_1934 method_2920() {
        return gameMode;
    }

    public void method_2907(class_1934 gameMode) {
        this.gameMode = gameMode;
    }

    /**
     * Does nothing, unlike the game, which attacks.
     */
    public void method_2918(class_1657 player, class_1297 target) {
    }

    public class_1269 method_2905(class_1657 player, class_1297 entity, class_1268 hand) {
        return class_1269.field_5811;
    }

    public class_1269 method_2917(class_1657 player, class_1297 entity, class_3966 hitResult, class_1268 hand) {
        return net.fabricmc.fabric.api.event.player.UseEntityCallback.EVENT.invoker()
                .interact(player, player.world, hand, entity, hitResult);
    }
}
