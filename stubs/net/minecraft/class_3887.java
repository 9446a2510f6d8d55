// Stand-in for Minecraft's class_3887: only the members this mod uses, written from how it calls them.
package net.minecraft;

public abstract class class_3887<S extends class_10017, M extends class_583<? super S>> {
    private final class_3883<S, M> parent;

    public class_3887(class_3883<S, M> parent) {
        this.parent = parent;
    }

    public M method_17165() {
        return parent.method_4038();
    }

    public abstract void method_4199(class_4587 pose, class_4597 buffers, int light, S state, float yRot, float xRot);
}
