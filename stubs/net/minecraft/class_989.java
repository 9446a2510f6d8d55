// Stand-in for Minecraft's class_989: only the members this mod uses, written from how it calls them.
package net.minecraft;

public class class_989<S extends class_10426, M extends class_583<S>> extends class_3887<S, M> {
    public class_989(class_3883<S, M> parent) {
        super(parent);
    }

    /**
     * Draws nothing here, whereas the game renders the held items.
     */
    @Override
    public void method_4199(class_4587 pose, class_4597 buffers, int light, S state, float yRot, float xRot) {
    }

    protected void method_4192(class_10426 entityState, class_10444 itemState, class_1306 arm, class_4587 pose,
            class_4597 buffers, int light) {
        itemState.method_65604(pose, buffers, light, class_4608.field_21444);
    }
}
