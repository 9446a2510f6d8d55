// Stand-in for Minecraft's class_970: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_970<S extends class_10034, M extends class_572<S>, A extends class_572<S>> extends class_3887<S, M> {
    public class_970(class_3883<S, M> parent) {
        super(parent);
    }

    @Override
    public void method_4199(class_4587 pose, class_4597 buffers, int light, S state, float yRot, float xRot) {
        method_17157(pose, buffers, light, state, yRot, xRot);
    }

    /**
     * Draws no armour here, unlike the game.
     */
    public void method_17157(class_4587 pose, class_4597 buffers, int light, S state, float yRot, float xRot) {
    }

    protected void method_4170(A model, class_1304 slot) {
    }
}
