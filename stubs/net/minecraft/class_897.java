// Stand-in for Minecraft's class_897: only the members this mod uses, written from how it calls them.
package net.minecraft;

public abstract class class_897<T extends class_1297, S extends class_10017> {
    private final class_5617.class_5618 context;

    protected class_897(class_5617.class_5618 context) {
        this.context = context;
    }

    public abstract S method_55269();

    public void method_62354(T entity, S state, float partialTick) {
        state.field_53325 = entity.method_23317();
        state.field_53326 = entity.method_23318();
        state.field_53327 = entity.method_23321();
    }

    public void method_3936(S state, class_4587 pose, class_4597 buffers, int light) {
    }
}
